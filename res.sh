#!/bin/bash
# Unpacks the AARs, makes R and the resource apk with aapt, and points Robolectric at them.
set -e
t=$PWD/target; res=; pk=
mkdir -p $t/gen $t/test-classes/com/android/tools
for a in $t/dependency/*.aar; do
  d=${a%.aar}; unzip -qo $a -d $d; unzip -qo $d/classes.jar -d $t/classes
  [ -d $d/res ] && res="$res -S $d/res"
  pk="$pk:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay --non-constant-id --custom-package splash -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${pk#:} -J $t/gen -F $t/res.apk
javac -nowarn -d $t/classes $(find $t/gen -name '*.java')
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=splash\n' $t/res.apk $PWD/src/main/AndroidManifest.xml >$t/test-classes/com/android/tools/test_config.properties
