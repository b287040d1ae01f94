#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class paths and
# runs aapt once over the app's and the AARs' resources: R for every package and the resource apk.
set -e
cd "$(dirname "$0")"
res="-S src/main/res"
packages=""
for scope in main test; do
  classes=target/classes
  if [ "$scope" = test ]; then classes=target/test-classes; fi
  mkdir -p "$classes"
  for aar in target/aar/$scope/*.aar; do
    if [ ! -e "$aar" ]; then continue; fi
    dir=target/aar/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
    if [ "$scope" = main ]; then
      if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
      package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
      packages="$packages${packages:+:}$package"
    fi
  done
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk $res \
  --extra-packages "$packages" -J target/generated-sources/r -F target/resources.apk
