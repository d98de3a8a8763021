#!/usr/bin/env bash
# Fetches the flat list in deps.txt (Maven's own resolution of Gradle-made AAR POMs fails), unpacks
# the classes onto the class paths and links the resources with Debian's aapt for Robolectric.
# Usage: prepare.sh <maven home>
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
if [ ! -f "$t/deps/done" ]; then
  rm -rf "$t/deps" && mkdir -p "$t/deps" "$t/classes" "$t/test-classes"
  for kind in main test plugin; do
    {
      echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>deps</artifactId><version>0</version><dependencies>'
      awk -v k="$kind" '!/^#/ && NF { if (($2 == "" ? "main" : $2) == k) { split($1, a, ":")
        printf "<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>%s</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>\n", a[1], a[2], a[3], a[4] } }' build-tools/deps.txt
      echo '</dependencies></project>'
    } > "$t/deps/$kind.xml"
    "$1/bin/mvn" -q -B -f "$t/deps/$kind.xml" dependency:copy-dependencies -DoutputDirectory="$t/deps/$kind" -DincludeTypes=jar,aar
  done
  for kind in main test; do
    out=$t/classes; [ $kind = test ] && out=$t/test-classes
    for f in "$t/deps/$kind"/*; do
      x=$t/deps/unpacked/$(basename "$f")
      if [[ $f == *.aar ]]; then
        mkdir -p "$x" && unzip -qo "$f" -d "$x"
        for j in "$x/classes.jar" "$x"/libs/*.jar; do
          if [ -f "$j" ]; then unzip -qo "$j" -d "$out" -x '*module-info.class' || [ $? = 11 ]; fi
        done
        # Debian's aapt reads neither <id name=".."/> nor android:lStar (newer than its framework).
        if [ -d "$x/res" ]; then
          find "$x/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' {} +
        fi
      else
        unzip -qo "$f" -d "$out" -x '*module-info.class' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' || [ $? = 11 ]
      fi
    done
  done
  touch "$t/deps/done"
fi
# One R class for each library package, all from the merged table; the app's own R.java stays as written.
res=() pkgs=()
for m in "$t"/deps/unpacked/*/AndroidManifest.xml; do
  d=$(dirname "$m")
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)")
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
extra=$(IFS=:; echo "${pkgs[*]:1}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J "$t/generated-sources/r" --custom-package "${pkgs[0]}" --extra-packages "$extra" -F "$t/app.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_custom_package=com.valnedex.hhu67.pw.app
PROPS
