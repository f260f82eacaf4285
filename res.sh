# Run by exec-maven-plugin after maven-dependency-plugin copied the .aar dependencies to target/aar.
# Unpacks their classes into target/classes, runs aapt over this module's and the aars' resources
# (R.java for every package, same ids) and writes the test_config Robolectric reads.
T=target; G=$T/generated-sources/r; rm -rf $G; mkdir -p $G $T/classes $T/test-classes/com/android/tools
S=""; P=ly.img.android.pesdk.ui.audio_composition
for f in $T/aar/*.aar; do
  d=${f%.aar}; rm -rf $d; unzip -qqo $f -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
  [ -d $d/res ] && S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
sed -i -e "/\"android:lStar\"/d" -e "s/<id name=/<item type=\"id\" name=/" $T/aar/*/res/values/values.xml  # aapt1: no API-31 attr, no <id/> shorthand
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $G -F $T/resources.ap_ --extra-packages $P
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=ly.img.android.pesdk.ui
EOP
