#!/usr/bin/env bash
# Run by Maven (pom.xml, generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aar, puts their classes on the class path (target/classes), links src/main/res with their
# res through aapt v1 against Debian's framework-res.apk, and writes Robolectric's test_config.
set -euo pipefail
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/generated-sources/r" "$t/robolectric-config/com/android/tools"

res=(); pkgs=()
for aar in "$t"/aar/*.aar; do
  d="$t/aar-x/$(basename "$aar" .aar)"
  unzip -q "$aar" -d "$d"
  # values-v31 and color-v31 name API 31 system colours that framework-res (API 29) lacks
  rm -rf "$d"/res/*-v3?
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes"
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
unzip -q -o "$t/test-aar/monitor.aar" classes.jar -d "$t/test-aar"
cp "$t/test-aar/classes.jar" "$t/monitor.jar"

# aapt2-only syntax in the libraries' res that aapt v1 rejects
find "$t/aar-x" -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e 's/<id name=/<item type="id" name=/g' \
  -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
  -e 's/<dimen name="\([^"]*\)">\([0-9.]*%\)<\/dimen>/<item type="dimen" format="fraction" name="\1">\2<\/item>/g' {} +
find "$t/aar-x" -path '*/res/layout*' -name '*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' {} +

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res[@]}" -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
# src/main/java/com/norlenia/R.java stays the app's R, with its numeric ids (res/values/public.xml)
rm "$t/generated-sources/r/com/norlenia/R.java"

cat > "$t/robolectric-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.norlenia
EOF
