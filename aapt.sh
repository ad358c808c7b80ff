# Unpacks the AARs that copy-dependencies put in target/aar and links all resources with aapt.
set -e
cd target && mkdir -p gen
S= P=
for a in aar/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] || continue
  find $d/res -name values.xml -exec sed -i 's/<id name=/<item type="id" name=/' {} +
  S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M ../src/main/AndroidManifest.xml -S ../src/main/res $S -J gen --extra-packages ${P#:} -F app.ap_
rm -r gen/com
javac -nowarn -d classes $(find gen -name R.java)
