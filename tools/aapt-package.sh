#!/bin/bash
# Called by maven-antrun-plugin at generate-sources (see pom.xml).
#  1. unzip every .aar that maven-dependency-plugin copied under <aar-files> into <aars>/<same path>/
#     and patch aapt2-only syntax that Debian's aapt (v1, Android 10) rejects;
#  2. merge assets (AARs, then the app's own on top);
#  3. aapt: app res/ + every AAR res/ -> one resource apk (resources.arsc + compiled xml + assets),
#     R.java for the app package and, via --extra-packages, for every AAR package whose R.txt is
#     non-empty (same ids everywhere, as in a Gradle build).
#  4. the project's own packages listed in <r-packages> (one a line) get an R too.
# Usage: aapt-package.sh <manifest> <app-res-dir> <aar-files> <aars> <gen-dir> <out-apk> [framework-res.apk] [r-packages]
set -euo pipefail
MANIFEST=$1; APP_RES=$2; AAR_FILES=$3; AARS=$4; GEN=$5; OUT=$6
FRAMEWORK=${7:-/usr/share/android-framework-res/framework-res.apk}
R_PACKAGES=${8:-}
JAR=${JAVA_HOME:+$JAVA_HOME/bin/}jar
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }
mkdir -p "$AARS" "$GEN" "$(dirname "$OUT")"

# 1. unpack (skipped when up to date)
if [ -d "$AAR_FILES" ]; then
  while IFS= read -r aar; do
    rel=${aar#"$AAR_FILES"/}; dest="$AARS/${rel%.aar}"
    if [ ! -f "$dest/.unpacked" ] || [ "$aar" -nt "$dest/.unpacked" ] || [ "$0" -nt "$dest/.unpacked" ]; then
      rm -rf "$dest"; mkdir -p "$dest"
      if command -v unzip >/dev/null; then unzip -q -o "$aar" -d "$dest"; else (cd "$dest" && "$JAR" xf "$aar"); fi
      if [ -d "$dest/res" ]; then
        # aapt1 vs aapt2-era AARs:
        #  - <id name="x"/> shorthand is unknown: rewrite to <item type="id" name="x"/>
        #  - <attr format="float" name="android:alpha"/> in a declare-styleable (re-giving a
        #    framework attr a format) is "already defined": drop the format
        find "$dest/res" -path '*/values*/*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<id name="([^"]+)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
          -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
          -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
        #  - android:lStar (API 31, core >= 1.7) is unknown to API-29 framework-res.apk: the line
        #    above turns it into a local attr "android_lStar" so that R.styleable keeps the field
        #    ColorStateListItem_android_lStar that core's compiled code reads
        #  - aapt1 resolves "@id/x" only if x is already defined (aapt2 allows forward references,
        #    e.g. material's layouts): make every id reference in layouts/xml/menus a "@+id/"
        find "$dest/res" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      fi
      touch "$dest/.unpacked"
    fi
  done < <(find "$AAR_FILES" -name '*.aar' | sort)
fi

# AAR roots = directories holding AndroidManifest.xml (sorted: stable overlay order)
mapfile -t AAR_DIRS < <(find "$AARS" -mindepth 2 -name AndroidManifest.xml -not -path '*/res/*' -printf '%h\n' | sort)

# 2. assets: aapt takes one -A, so merge (app's own win)
ASSETS=$(dirname "$OUT")/assets
rm -rf "$ASSETS"; mkdir -p "$ASSETS"
for d in "${AAR_DIRS[@]}"; do [ -d "$d/assets" ] && cp -r "$d/assets/." "$ASSETS/"; done
APP_ASSETS=$(dirname "$APP_RES")/assets
[ -d "$APP_ASSETS" ] && cp -r "$APP_ASSETS/." "$ASSETS/"

# 3. aapt (-S order = priority: app res first, then libraries)
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
args=(package -f --auto-add-overlay -m -J "$GEN" -M "$MANIFEST" -I "$FRAMEWORK" -F "$OUT" -S "$APP_RES")
pkgs=()
for d in "${AAR_DIRS[@]}"; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); fi
  # a library needs its own R class iff its R.txt lists something (missing R.txt: be safe)
  if [ -n "$p" ] && [ "$p" != "$app_pkg" ] && { [ ! -f "$d/R.txt" ] || [ -s "$d/R.txt" ]; }; then pkgs+=("$p"); fi
done
if [ -n "$R_PACKAGES" ]; then
  while read -r p; do [ -n "$p" ] && [ "${p#\#}" = "$p" ] && pkgs+=("$p"); done < "$R_PACKAGES"
fi
if [ ${#pkgs[@]} -gt 0 ]; then
  args+=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)")
fi
if [ -n "$(ls -A "$ASSETS")" ]; then args+=(-A "$ASSETS"); fi
rm -rf "$GEN"; mkdir -p "$GEN"
echo "aapt ${args[*]}"
exec aapt "${args[@]}"
