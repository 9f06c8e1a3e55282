#!/bin/bash
# Builds the Android side of the app for the JVM build: unpacks the support AARs (their classes go
# to target/classes), compiles res/ with Debian's aapt (R.java and the resource package that
# Robolectric reads), bundles the theme packages and the pinyin dictionaries as assets, and
# compiles the JNI library nl_ime_pinyin for this machine.
set -euo pipefail
TARGET="$1"
FRAMEWORK_RES="$2"
BASE="$(cd "$(dirname "$0")" && pwd)"
GEN="$TARGET/generated"
mkdir -p "$TARGET/classes" "$GEN/r" "$GEN/aar" "$TARGET/native"

# 1. AARs: classes on the class path, res/ to the aapt call
RES_ARGS=()
PACKAGES="android.view.emojicon"
for aar in "$TARGET"/aars/*.aar; do
    name="$(basename "$aar" .aar)"
    dir="$GEN/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$TARGET/classes" -x 'META-INF/*' || true
    for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && unzip -q -o "$lib" -d "$TARGET/classes" -x 'META-INF/*' || true; done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
        pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
        PACKAGES="$PACKAGES:$pkg"
    fi
done

# 2. assets: the app's own, the bundled theme packages, the pinyin dictionaries
rm -rf "$GEN/assets" && mkdir -p "$GEN/assets"
cp -r "$BASE/src/main/assets/." "$GEN/assets/"
for theme in "$GEN/assets/themes"/*/; do
    [ -d "$theme" ] || continue
    pkg="$(sed -n 's/.*"packageName" *: *"\([^"]*\)".*/\1/p' "$theme/info.mp3")"
    apk="$(ls "$BASE"/../*/target/"$pkg".apk 2>/dev/null | head -1 || true)"
    if [ -n "$apk" ]; then cp "$apk" "$theme/theme.mp3"; fi
done
(cd "$BASE/src/main/dict" && zip -q -X "$GEN/assets/pinyin.zip" *)

# 3. resources
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
    -A "$GEN/assets" -I "$FRAMEWORK_RES" --extra-packages "$PACKAGES" -J "$GEN/r" -F "$TARGET/resources.ap_"

# 4. the JNI library, for this machine
JH="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}"
gcc -shared -fPIC -O2 -Wall -I"$JH/include" -I"$JH/include/linux" -o "$TARGET/native/libnl_ime_pinyin.so" "$BASE"/src/main/jni/*.c

# 5. directory entries for the asset folders: aapt writes files only, and Robolectric lists a
# folder's subfolders from such entries
(cd "$GEN" && find assets -mindepth 1 -type d | sort | sed 's|$|/|' | xargs -r zip -q "$TARGET/resources.ap_")
