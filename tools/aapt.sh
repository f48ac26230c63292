#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, Robolectric's test AARs
# into target/test-classes) and runs Debian's aapt: R for the app and for each library package, and the
# resources file (target/resources.ap_) that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=target; X=$T/aar-x
rm -rf $X; mkdir -p $X $T/classes $T/test-classes $T/generated-sources/r
RES=(); PKGS=()
for f in $T/aars/*.aar; do
  n=$(basename "$f" .aar); d=$X/$n; mkdir -p $d; unzip -qo "$f" -d $d
  case $n in monitor-*|espresso-idling-resource-*) out=$T/test-classes;; *) out=$T/classes;; esac
  if [ -f $d/classes.jar ]; then unzip -qo $d/classes.jar -d $out -x 'META-INF/*'; fi
  for j in $d/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d $out -x 'META-INF/*'; fi; done
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then RES+=(-S $d/res); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  if [ -n "$p" ]; then PKGS+=("$p"); fi
done
ASSETS=(); if [ -d src/main/assets ]; then ASSETS=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
  -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F $T/resources.ap_
