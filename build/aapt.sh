#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the unpacked AARs' classes on the class path,
# makes R for the app and every library package plus the resource apk with Debian's aapt, and
# writes the config through which Robolectric finds the app.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/generated-sources/r $t/aar-res $t/test-classes/com/android/tools
args=() pkgs=()
for f in $t/aars/*.aar; do
  n=$(basename "$f" .aar) d=$t/aars/$n
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && (cd $t/classes && unzip -qo "../aars/$n/classes.jar")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    rm -rf "$t/aar-res/$n" && cp -r "$d/res" "$t/aar-res/$n"
    # aapt v1 rejects <id name="x"/> in values
    find "$t/aar-res/$n" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    args+=(-S "$t/aar-res/$n")
    pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$extra" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.oplus.audiomonitor
P
# R is compiled here, not seen as source: kotlinc misreads library classes whose packages also hold R sources
find $t/generated-sources/r -name R.java > $t/r-sources.txt
javac -nowarn -encoding UTF-8 -d $t/classes @$t/r-sources.txt
