#!/bin/bash
# Build glue between Maven and Debian's aapt (v1): unpacks the AAR dependencies (their classes go into
# target/classes, their res into aapt's overlays), makes the app's R and the resource apk Robolectric reads,
# and gives each library package an R whose nested classes extend the app's (same ids, no copies).
# usage: android-res.sh <basedir> <targetdir> [extra.pkg:...]
set -euo pipefail
base=$1; target=$2
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
classes=$target/classes gen=$target/generated-sources/aapt/r app=com.brivofen.armytycoon2
# the first commit holds these two library R classes itself
own=" androidx.cardview com.yy.mobile.rollingtextview $app "
rm -rf "$target/generated-sources/aapt"; mkdir -p "$target/aar" "$gen" "$classes/.aar-stamps"
resargs=(-S "$base/src/main/res") pkgs=(${3:+${3//:/ }})
for f in $(ls "$target"/aars/*.aar | sort); do
  name=$(basename "$f" .aar); d=$target/aar/$name; stamp=$classes/.aar-stamps/$name
  if [ ! -f "$stamp" ] || [ "$f" -nt "$stamp" ]; then
    rm -rf "$d"; unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -qo "$j" -d "$classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
    done
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
      find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    touch "$stamp"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then resargs+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ] && [ -s "$d/R.txt" ]; then pkgs+=("$p"); fi
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  "${resargs[@]}" "${assets[@]}" -I "$fw" -J "$gen" -F "$target/resources.ap_"
rjava=$gen/${app//.//}/R.java
sed -i 's/public static final class /public static class /' "$rjava"
types=$(sed -n 's/^ *public static class \([a-z]*\) .*/\1/p' "$rjava")
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  case "$own" in *" $p "*) continue;; esac
  mkdir -p "$gen/${p//.//}"
  { echo "package $p;"; echo "public final class R {"
    for t in $types; do echo "  public static final class $t extends $app.R.$t {}"; done
    echo "}"; } > "$gen/${p//.//}/R.java"
done
