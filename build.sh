#!/usr/bin/env bash
# Run by Maven (pom.xml) once the AARs are copied to target/aar: puts their classes in
# target/classes, and has Debian's aapt write R for the app and each library and the resource apk
# that Robolectric reads (src/test/resources/com/android/tools/test_config.properties).
set -e
mkdir -p target/r && cd target
S= P=
for f in aar/*.aar; do
  a=${f%.aar}
  unzip -qo $f -d $a
  [ -f $a/classes.jar ] && unzip -qo $a/classes.jar -d classes
  [ -d $a/res ] || continue
  S="$S -S $a/res" P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $a/AndroidManifest.xml)"
done
grep -rl '<id name=' aar/*/res | xargs -r sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|'
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -J r -F resources.ap_
javac -nowarn -d classes $(find r -name R.java)
