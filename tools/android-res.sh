#!/usr/bin/env bash
# Turns the AARs that maven-dependency-plugin copied into what javac, aapt and Robolectric need:
#  - classes.jar (+ libs/*.jar) of main AARs  -> target/classes        (on compile + test classpath)
#  - classes.jar of test-only AARs            -> target/test-classes   (androidx.test:monitor etc.)
#  - res/ of every AAR                        -> -S dirs for aapt (after an aapt1 compat fix-up)
#  - aapt: R.java for the app + every library package -> target/generated-sources/r
#          binary resource apk                        -> target/app.ap_ (android_resource_apk)
set -euo pipefail
T="$1"            # ${project.build.directory}
BASE="$2"         # ${project.basedir}
PKG="$3"          # app package (for logging only)
FW=/usr/share/android-framework-res/framework-res.apk   # Debian, API 29
X="$T/aar-exploded"
GEN="$T/generated-sources/r"
rm -rf "$X" "$GEN"; mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes"

explode() { # $1 aar, $2 classes dest
  local n; n=$(basename "$1" .aar); mkdir -p "$X/$n"
  unzip -q -o "$1" -d "$X/$n"
  [ -f "$X/$n/classes.jar" ] && unzip -q -o "$X/$n/classes.jar" -d "$2"
  if [ -d "$X/$n/libs" ]; then for j in "$X/$n"/libs/*.jar; do unzip -q -o "$j" -d "$2"; done; fi
  return 0
}
shopt -s nullglob
for a in "$T"/aars/main/*.aar; do explode "$a" "$T/classes"; done
for a in "$T"/aars/test/*.aar; do
  [ -e "$T/aars/main/$(basename "$a")" ] || explode "$a" "$T/test-classes"
done

S_ARGS=(); PKGS=()
for d in "$X"/*/; do
  d=${d%/}
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ]; then
    # aapt1 does not know aapt2's <id name="x"/> shorthand
    find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
    S_ARGS+=(-S "$d/res")
  fi
  if [ -d "$d/res" ] || [ -s "$d/R.txt" ]; then PKGS+=("$pkg"); fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${S_ARGS[@]}" -A "$BASE/src/main/assets" \
  -I "$FW" \
  -J "$GEN" --extra-packages "$EXTRA" \
  -F "$T/app.ap_"
echo "android-res: R.java for $PKG + ${#PKGS[@]} library packages, $(ls "$X" | wc -l) AARs, resource apk $T/app.ap_"
