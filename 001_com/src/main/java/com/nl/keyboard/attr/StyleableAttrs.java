/*
 * Holds fixed int arrays, mostly of android.R.attr constants, for theme, keyboard, row, key and
 * key-preview attributes. When one of these arrays is passed to obtainAttributes or
 * obtainStyledAttributes, the returned TypedArray is indexed by position in that array. Each
 * array's order is therefore its index map, and inserting or reordering entries shifts every index
 * that follows. Each named entry is a compile-time constant from android.R, so a name absent from
 * the compile SDK stops the build.
 */
package com.nl.keyboard.attr;

/**
 * Package-private, so the nested arrays are reachable only from classes in com.nl.keyboard.attr,
 * even though Attributes itself is public.
 */
class StyleableAttrs {
    /**
     * Holds only static final arrays and has no instance state.
     */
    public static final class Attributes {
    	/**
    	 * Named android.R.attr constants and bare integer literals share one list and each keeps
    	 * its place. Any index into a TypedArray built from this array must count the literals
    	 * too. The comma after the last literal is legal Java and adds no slot. final fixes only
    	 * the array reference; the elements themselves remain writable by any class that reaches
    	 * this field.
    	 */
    	public static final int[] themeAttrs = new int[] { android.R.attr.colorForeground, android.R.attr.colorBackground, android.R.attr.backgroundDimAmount,
				android.R.attr.disabledAlpha, android.R.attr.textAppearance, android.R.attr.textAppearanceInverse,
				android.R.attr.textColorPrimary, android.R.attr.textColorPrimaryDisableOnly, android.R.attr.textColorSecondary,
				android.R.attr.textColorPrimaryInverse, android.R.attr.textColorSecondaryInverse, android.R.attr.textColorPrimaryNoDisable,
				android.R.attr.textColorSecondaryNoDisable, android.R.attr.textColorPrimaryInverseNoDisable, android.R.attr.textColorSecondaryInverseNoDisable,
				android.R.attr.textColorHintInverse, android.R.attr.textAppearanceLarge, android.R.attr.textAppearanceMedium,
				android.R.attr.textAppearanceSmall, android.R.attr.textAppearanceLargeInverse, android.R.attr.textAppearanceMediumInverse,
				android.R.attr.textAppearanceSmallInverse, android.R.attr.textCheckMark, android.R.attr.textCheckMarkInverse,
				android.R.attr.buttonStyle, android.R.attr.buttonStyleSmall, android.R.attr.buttonStyleInset, android.R.attr.buttonStyleToggle,
				android.R.attr.galleryItemBackground, android.R.attr.listPreferredItemHeight, android.R.attr.expandableListPreferredItemPaddingLeft,
				android.R.attr.expandableListPreferredChildPaddingLeft, android.R.attr.expandableListPreferredItemIndicatorLeft,
				android.R.attr.expandableListPreferredItemIndicatorRight, android.R.attr.expandableListPreferredChildIndicatorLeft,
				android.R.attr.expandableListPreferredChildIndicatorRight, android.R.attr.windowBackground, android.R.attr.windowFrame,
				android.R.attr.windowNoTitle, android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent,
				android.R.attr.windowContentOverlay, android.R.attr.windowTitleSize, android.R.attr.windowTitleStyle,
				android.R.attr.windowTitleBackgroundStyle, android.R.attr.alertDialogStyle, android.R.attr.panelBackground,
				android.R.attr.panelFullBackground, android.R.attr.panelColorForeground, android.R.attr.panelColorBackground,
				android.R.attr.panelTextAppearance, android.R.attr.absListViewStyle, android.R.attr.autoCompleteTextViewStyle,
				android.R.attr.checkboxStyle, android.R.attr.dropDownListViewStyle, android.R.attr.editTextStyle,
				android.R.attr.expandableListViewStyle, android.R.attr.galleryStyle, android.R.attr.gridViewStyle,
				android.R.attr.imageButtonStyle, android.R.attr.imageWellStyle, android.R.attr.listViewStyle,
				android.R.attr.listViewWhiteStyle, android.R.attr.popupWindowStyle, android.R.attr.progressBarStyle,
				android.R.attr.progressBarStyleHorizontal, android.R.attr.progressBarStyleSmall, android.R.attr.progressBarStyleLarge,
				android.R.attr.seekBarStyle, android.R.attr.ratingBarStyle, android.R.attr.ratingBarStyleSmall,
				android.R.attr.radioButtonStyle, android.R.attr.scrollViewStyle, android.R.attr.spinnerStyle,
				android.R.attr.starStyle, android.R.attr.tabWidgetStyle, android.R.attr.textViewStyle,
				android.R.attr.webViewStyle, android.R.attr.dropDownItemStyle, android.R.attr.spinnerDropDownItemStyle,
				android.R.attr.dropDownHintAppearance, android.R.attr.spinnerItemStyle, android.R.attr.mapViewStyle,
				android.R.attr.preferenceScreenStyle, android.R.attr.preferenceCategoryStyle, android.R.attr.preferenceInformationStyle,
				android.R.attr.preferenceStyle, android.R.attr.checkBoxPreferenceStyle, android.R.attr.yesNoPreferenceStyle,
				android.R.attr.dialogPreferenceStyle, android.R.attr.editTextPreferenceStyle, android.R.attr.ringtonePreferenceStyle,
				android.R.attr.preferenceLayoutChild, android.R.attr.windowAnimationStyle, android.R.attr.colorForegroundInverse,
				android.R.attr.textAppearanceButton, android.R.attr.listSeparatorTextViewStyle, android.R.attr.windowFullscreen,
				android.R.attr.progressBarStyleSmallTitle, android.R.attr.ratingBarStyleIndicator, android.R.attr.textColorTertiary,
				android.R.attr.textColorTertiaryInverse, android.R.attr.listDivider, android.R.attr.listChoiceIndicatorSingle,
				android.R.attr.listChoiceIndicatorMultiple, android.R.attr.windowNoDisplay, android.R.attr.backgroundDimEnabled,
				android.R.attr.windowDisablePreview, android.R.attr.windowSoftInputMode, android.R.attr.candidatesTextStyleSpans,
				16843367, android.R.attr.progressBarStyleInverse, android.R.attr.progressBarStyleSmallInverse,
				android.R.attr.progressBarStyleLargeInverse, android.R.attr.textColorPrimaryInverseDisableOnly, android.R.attr.windowShowWallpaper,
				android.R.attr.textAppearanceSearchResultSubtitle, android.R.attr.textAppearanceSearchResultTitle, android.R.attr.colorBackgroundCacheHint,
				android.R.attr.quickContactBadgeStyleWindowSmall, android.R.attr.quickContactBadgeStyleWindowMedium, android.R.attr.quickContactBadgeStyleWindowLarge,
				android.R.attr.quickContactBadgeStyleSmallWindowSmall, android.R.attr.quickContactBadgeStyleSmallWindowMedium,
				android.R.attr.quickContactBadgeStyleSmallWindowLarge, android.R.attr.expandableListViewWhiteStyle, android.R.attr.webTextViewStyle,
				android.R.attr.textSelectHandleLeft, android.R.attr.textSelectHandleRight, android.R.attr.textSelectHandle,
				android.R.attr.textSelectHandleWindowStyle, android.R.attr.windowActionBar, android.R.attr.actionBarStyle,
				android.R.attr.dropDownSpinnerStyle, android.R.attr.actionDropDownStyle, android.R.attr.actionButtonStyle,
				android.R.attr.actionModeBackground, android.R.attr.actionModeCloseDrawable, android.R.attr.windowActionModeOverlay,
				android.R.attr.windowActionBarOverlay, android.R.attr.actionBarSize, android.R.attr.listChoiceBackgroundIndicator,
				android.R.attr.actionBarTabStyle, android.R.attr.actionBarTabBarStyle, android.R.attr.actionBarTabTextStyle,
				android.R.attr.actionOverflowButtonStyle, android.R.attr.actionModeCloseButtonStyle, android.R.attr.activatedBackgroundIndicator,
				android.R.attr.listPopupWindowStyle, android.R.attr.popupMenuStyle, android.R.attr.textAppearanceLargePopupMenu,
				android.R.attr.textAppearanceSmallPopupMenu, android.R.attr.listDividerAlertDialog, android.R.attr.textColorAlertDialogListItem,
				android.R.attr.dialogTheme, android.R.attr.alertDialogTheme, android.R.attr.dividerVertical,
				android.R.attr.homeAsUpIndicator, android.R.attr.selectableItemBackground, android.R.attr.actionModeCutDrawable,
				android.R.attr.actionModeCopyDrawable, android.R.attr.actionModePasteDrawable, android.R.attr.textEditPasteWindowLayout,
				android.R.attr.textEditNoPasteWindowLayout, android.R.attr.windowEnableSplitTouch, android.R.attr.borderlessButtonStyle,
				android.R.attr.dividerHorizontal, android.R.attr.buttonBarStyle, android.R.attr.buttonBarButtonStyle,
				android.R.attr.segmentedButtonStyle, android.R.attr.fastScrollThumbDrawable, android.R.attr.fastScrollPreviewBackgroundLeft,
				android.R.attr.fastScrollPreviewBackgroundRight, android.R.attr.fastScrollTrackDrawable, android.R.attr.fastScrollOverlayPosition,
				android.R.attr.detailsElementBackground, android.R.attr.textColorHighlightInverse, android.R.attr.textColorLinkInverse,
				android.R.attr.editTextColor, android.R.attr.editTextBackground, android.R.attr.horizontalScrollViewStyle,
				android.R.attr.alertDialogIcon, android.R.attr.fastScrollTextColor, android.R.attr.windowCloseOnTouchOutside,
				android.R.attr.datePickerStyle, android.R.attr.calendarViewStyle, android.R.attr.textEditSidePasteWindowLayout,
				android.R.attr.textEditSideNoPasteWindowLayout, android.R.attr.actionMenuTextAppearance, android.R.attr.actionMenuTextColor,
				android.R.attr.switchPreferenceStyle, android.R.attr.textSuggestionsWindowStyle, android.R.attr.textEditSuggestionItemLayout,
				android.R.attr.actionModeSelectAllDrawable, android.R.attr.listPreferredItemHeightLarge, android.R.attr.listPreferredItemHeightSmall,
				android.R.attr.actionBarSplitStyle, android.R.attr.colorPressedHighlight, android.R.attr.colorLongPressedHighlight,
				android.R.attr.colorFocusedHighlight, android.R.attr.colorActivatedHighlight, android.R.attr.colorMultiSelectHighlight,
				android.R.attr.actionModeStyle, android.R.attr.actionBarWidgetTheme, android.R.attr.actionBarDivider,
				android.R.attr.actionBarItemBackground, android.R.attr.actionModeSplitBackground, android.R.attr.textAppearanceListItem,
				android.R.attr.textAppearanceListItemSmall, android.R.attr.listPreferredItemPaddingLeft, android.R.attr.listPreferredItemPaddingRight,
				16843688, android.R.attr.mediaRouteButtonStyle, android.R.attr.listPreferredItemPaddingStart,
				android.R.attr.listPreferredItemPaddingEnd, android.R.attr.presentationTheme, 16843715,
				android.R.attr.checkedTextViewStyle, android.R.attr.windowOverscan, android.R.attr.windowTranslucentStatus,
				android.R.attr.windowTranslucentNavigation, android.R.attr.banner, android.R.attr.windowSwipeToDismiss,
				android.R.attr.isGame, android.R.attr.allowEmbedded, android.R.attr.setupActivity, 
				android.R.attr.fastScrollStyle, android.R.attr.windowContentTransitions, android.R.attr.windowContentTransitionManager,
				android.R.attr.translationZ, android.R.attr.tintMode, android.R.attr.controlX1, android.R.attr.controlY1, android.R.attr.controlX2, android.R.attr.controlY2,
				android.R.attr.transitionName, android.R.attr.transitionGroup,
				android.R.attr.viewportWidth, android.R.attr.viewportHeight, android.R.attr.fillColor, android.R.attr.pathData,
				android.R.attr.strokeColor, android.R.attr.strokeWidth, android.R.attr.trimPathStart, android.R.attr.trimPathEnd, android.R.attr.trimPathOffset,
				android.R.attr.strokeLineCap, android.R.attr.strokeLineJoin, android.R.attr.strokeMiterLimit,
				16843790, 16843791, 16843792, 16843793, 16843794, 16843795, 16843796, 16843797, 16843798, 16843799, 16843800,
				16843801, 16843802, 16843803, 16843804, 16843805, 16843806, 16843807, 16843808, 16843809, 16843810, 16843811,
    	};
    	
    	/**
    	 * Four slots: 0 key width, 1 key height, 2 horizontal gap, 3 vertical gap. Adding an entry
    	 * anywhere but the end moves the index of each entry after it.
    	 */
    	public static final int[] keyboardAttrs = new int[] {
    		android.R.attr.keyWidth,
    		android.R.attr.keyHeight,
    		android.R.attr.horizontalGap,
    		android.R.attr.verticalGap,
    	};
    	/**
    	 * Two slots: 0 row edge flags, 1 keyboard mode. keyboardMode is also the last entry of
    	 * keyAttrs, so the same XML attribute can be read for a row and for a key, at a different
    	 * index in each.
    	 */
    	public static final int[] rowAttrs = new int[] {
    		android.R.attr.rowEdgeFlags, 
    		android.R.attr.keyboardMode,
    	};
    	/**
    	 * Twelve slots, from codes at 0 to keyboardMode at 11. For example, isModifier is at 4,
    	 * keyLabel at 9 and keyIcon at 10.
    	 */
    	public static final int[] keyAttrs = new int[] {
    		android.R.attr.codes,
    		android.R.attr.popupKeyboard,
    		android.R.attr.popupCharacters,
    		android.R.attr.keyEdgeFlags,
    		android.R.attr.isModifier,
    		android.R.attr.isSticky,
    		android.R.attr.isRepeatable,
    		android.R.attr.iconPreview,
    		android.R.attr.keyOutputText,
    		android.R.attr.keyLabel,
    		android.R.attr.keyIcon,
    		android.R.attr.keyboardMode
    	};
		/**
		 * Thirteen slots, from shadowColor at 0 to windowReturnTransition at 12. For example,
		 * keyPreviewHeight is at 8 and verticalCorrection at 9. The trailing comma adds no slot.
		 */
		public static final int[] keyPreviewAttrs = new int[] {
            android.R.attr.shadowColor,
            android.R.attr.shadowRadius,
            android.R.attr.keyBackground, 
            android.R.attr.keyTextSize,
            android.R.attr.labelTextSize, 
            android.R.attr.keyTextColor, 
            android.R.attr.keyPreviewLayout, 
            android.R.attr.keyPreviewOffset, 
            android.R.attr.keyPreviewHeight,
            android.R.attr.verticalCorrection, 
            android.R.attr.popupLayout, 
            android.R.attr.matchOrder, 
            android.R.attr.windowReturnTransition, 
        };
    }
}
