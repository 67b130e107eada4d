#!/usr/bin/env bash
# Puts the androidx/coil libraries (build/android-artifacts.txt) on the class paths and, for main,
# packages the resources with Debian's aapt (see ../shared/BUILD.md). Usage: prepare.sh main|test
set -euo pipefail
scope=$1 libs=target/libs/$1
[ "$scope" = main ] && classes=target/classes || classes=target/test-classes
mkdir -p "$libs" "$classes"
{ echo "<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>libs</artifactId><version>1</version>
<build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version>
<configuration><outputDirectory>$PWD/$libs</outputDirectory><artifactItems>"
  grep "^$scope " build/android-artifacts.txt | while IFS=': ' read -r _ g a v t; do
    echo "<artifactItem><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type></artifactItem>"
  done
  echo "</artifactItems></configuration></plugin></plugins></build></project>"; } > "$libs/pom.xml"
mvn -B -q -f "$libs/pom.xml" dependency:copy

res=() pkgs=()
for f in "$libs"/*.jar "$libs"/*.aar; do
  case $f in
    *.jar) unzip -qo "$f" -d "$classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' ;;
    *.aar)
      d=${f%.aar}; rm -rf "$d"; unzip -qo "$f" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$classes"; done
      if [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
        rm -rf "$d"/res/*-v3[1-9]
        find "$d/res" -name '*.xml' -exec sed -i -E 's|<id name="([^"]*)"/>|<item type="id" name="\1"/>|g; /<attr name="android:lStar"\/>/d' {} +
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
      fi ;;
  esac
done

if [ "$scope" = main ]; then
  sed 's/\${applicationId}/com.jaltarel.store/g' src/main/AndroidManifest.xml > target/AndroidManifest.xml
  rm -rf target/r && mkdir -p target/r
  extra=$(IFS=:; echo "${pkgs[*]:1}")
  aapt package -f -m --auto-add-overlay --non-constant-id --no-crunch -M target/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -J target/r \
    --custom-package "${pkgs[0]}" --extra-packages "$extra" -F target/resources.ap_
  # core's colour lists read android:lStar, which the API-29 framework lacks; its own lStar stands in.
  sed -i -E 's/^( *public static int ColorStateListItem_lStar=)(.*)$/&\n    public static int ColorStateListItem_android_lStar=\2/' target/r/androidx/core/R.java
  javac -nowarn -d "$classes" $(find target/r -name R.java)
else
  mkdir -p "$classes/com/android/tools"
  echo "android_resource_apk=$PWD/target/resources.ap_" > "$classes/com/android/tools/test_config.properties"
fi
