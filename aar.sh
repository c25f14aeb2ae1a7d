#!/bin/sh
# Unpacks the AAR dependencies copied to target/aar: their classes go to target/classes, their
# resources are compiled by aapt with the project's own into target/resources.ap_, and R classes
# are generated into target/generated-sources/r: the AARs' packages, and com.oracle.cx.mobile.base
# for the project's own resources (the R classes that the first commit checks in stay as they are).
set -e
cd "$1"
mkdir -p classes aarjars aarres generated-sources/r test-classes/com/android/tools
S="" pk=""
for f in aar/*.aar; do
  n=$(basename "$f" .aar)
  unzip -qo -p "$f" classes.jar > "aarjars/$n.jar"
  unzip -qo "aarjars/$n.jar" -d classes -x 'META-INF/*'
  if unzip -l "$f" | grep -q ' res/'; then
    unzip -qo "$f" 'res/*' -d "aarres/$n"
    S="$S -S aarres/$n/res"
    pk="$pk:$(unzip -p "$f" AndroidManifest.xml | sed -n 's/.*package="\([^"]*\)".*/\1/p')"
  fi
done
# aapt 1 knows neither the <id/> shorthand nor the android:lStar attribute of API 31
find aarres -path '*values*' -name '*.xml' | xargs sed -i -E 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g; /android:lStar/d'
[ -d "$2/src/main/res" ] && S="-S $2/src/main/res $S"
aapt package -f -m --auto-add-overlay -M "$2/src/main/AndroidManifest.xml" $S \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
  --custom-package com.oracle.cx.mobile.base --extra-packages "${pk#:}" -F resources.ap_
printf 'android_resource_apk=%s/resources.ap_\nandroid_merged_manifest=%s/src/main/AndroidManifest.xml\n' "$PWD" "$2" > test-classes/com/android/tools/test_config.properties
