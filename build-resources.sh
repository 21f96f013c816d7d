#!/bin/bash
# Does here what the Android build would: puts the AARs' classes on the class path, compiles the
# manifest and resources with Debian's aapt into R and a resource package (with the assets), and
# builds the bundled database from its SQL text. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r" "$T/assets" "$T/app.ap_"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/assets"

cp -r src/main/assets/. "$T/assets/"
sqlite3 "$T/assets/german_database_bsm.db" < src/main/sql/german_database_bsm.sql

RES=()
PACKAGES=()
# $1: the AAR, $2: where its classes go
unpack() {
    local dir="$T/aar/$(basename "$1" .aar)"
    unzip -qo "$1" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*'; fi
    for jar in "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2" -x 'META-INF/*'; fi
    done
    if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
        # Debian's aapt takes ids only in the <item type="id"> form.
        { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g'
        RES+=(-S "$dir/res")
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
}

MAIN_AARS=$(tr ':' '\n' < "$T/aars-main.txt")
for aar in $MAIN_AARS; do unpack "$aar" "$T/classes"; done
for aar in $(tr ':' '\n' < "$T/aars-test.txt"); do
    if ! grep -qxF "$aar" <<< "$MAIN_AARS"; then unpack "$aar" "$T/test-classes"; fi
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A "$T/assets" \
    -I "$FRAMEWORK" --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" \
    -J "$T/generated-sources/r" -F "$T/app.ap_"
