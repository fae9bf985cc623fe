#!/bin/bash
# Maven puts no AAR on a class path, so this runs in `initialize`: it fetches the libraries pinned in
# android-deps.txt (group:artifact:version:type[:test], none of their own dependencies) in one Maven
# call, unpacks their classes into target/classes (test ones into target/test-classes) and makes the
# library R classes and the resource package (target/android/app.ap_) with aapt.
# Usage: build-android.sh <local Maven repository>
set -e
cd "$(dirname "$0")"
repo=$1 out=target/android
mkdir -p $out/aar target/classes target/test-classes target/generated-sources/r
if [ ! $out/unpacked -nt android-deps.txt ]; then
  {
    echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>'
    while IFS=: read -r g a v t s; do
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done < android-deps.txt
    echo '</dependencies></project>'
  } > $out/pom.xml
  mvn -B -q -f $out/pom.xml -Dmaven.repo.local="$repo" dependency:resolve
  while IFS=: read -r g a v t s; do
    file=$repo/${g//.//}/$a/$v/$a-$v.$t
    classes=target/classes
    [ "$s" = test ] && classes=target/test-classes
    if [ $t = jar ]; then unzip -qo "$file" -d $classes; continue; fi
    aar=$out/aar/$g.$a
    rm -rf $aar && unzip -qo "$file" -d $aar
    for jar in $aar/classes.jar $aar/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $classes
    done
    [ "$s" = test ] && rm -rf $aar
  done < android-deps.txt
  # aapt v1 rejects <id name="x"/>, and Debian's framework-res (API 29) has no android:lStar
  find $out/aar -path '*/res/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' -e '/<attr name="android:lStar"/d' {} +
  touch $out/unpacked
fi
res="" packages=""
for aar in $out/aar/*; do
  if [ -s $aar/R.txt ]; then
    [ -d $aar/res ] && res="$res -S $aar/res"
    packages="$packages:$(sed -nE 's/.*package="([^"]*)".*/\1/p' $aar/AndroidManifest.xml)"
  fi
done
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res $res --extra-packages "${packages#:}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $out/app.ap_
# The app's own R is src/main/java's R.java, whose ids res/values/public.xml gives
rm target/generated-sources/r/com/soldavia/dogbreedidentifier_dogscanner/R.java
# androidx.core reads the lStar entry that the framework's styleable would have had
sed -i -E 's/^(\s*)public static( final)? int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \3;/' \
  target/generated-sources/r/androidx/core/R.java
