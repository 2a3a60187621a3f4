#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs into target/classes, makes R and the resource
# apk with Debian's aapt, and relocates the Kotlin Android Extensions plugin.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aarx gen && mkdir -p aarx gen classes
res=() packages=()
for aar in aar/*.aar; do
  d=aarx/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d classes; done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  # AAR resources are written for aapt2; Debian's aapt is aapt1.
  find "$d/res" -name '*.xml' -exec sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g; s/"@id\//"@+id\//g; s/<id name=/<item type="id" name=/g' {} +
done
# Debian's framework-res (API 29) has no android:usesPermissionFlags.
sed 's/ android:usesPermissionFlags="[^"]*"//' ../src/main/AndroidManifest.xml > AndroidManifest.xml
aapt package -f -m --auto-add-overlay --no-crunch -M AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" -J gen \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.apk
javac -nowarn -d classes $(find gen -name '*.java')
java -jar /usr/share/java/jarjar.jar process <(echo 'rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1') \
  tools/kotlin-android-extensions.jar tools/android-extensions.jar
