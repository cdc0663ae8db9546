#!/bin/bash
# Android resource step of the Maven build (called by maven-antrun-plugin in generate-sources).
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes into
# target/classes, compiles src/main/res with every AAR's res/ through Debian's aapt into the R classes
# (the app's and each library's) and a resource package, and writes Robolectric's test_config.properties.
set -euo pipefail
base="${1:-.}"
cd "$base"
t=target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
if [ ! -f $t/aar/.done ]; then
  for a in $t/aars/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    mkdir -p "$d" && (cd "$d" && jar xf "$OLDPWD/$a")
    if [ -f "$d/classes.jar" ]; then (cd $t/classes && jar xf "$OLDPWD/$d/classes.jar"); fi
    if [ -f "$d/res/values/values.xml" ]; then
      sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' "$d/res/values/values.xml"
    fi
  done
  rm -rf $t/classes/META-INF
  touch $t/aar/.done
fi
args=() pkgs=()
for d in $t/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && args+=(-S "$d/res")
  p=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" "${assets[@]}" \
  -I $fw -J $t/generated-sources/r -F $t/app.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app.ap_
android_custom_package=com.selvario.quran
PROPS
