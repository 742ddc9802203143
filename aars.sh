#!/usr/bin/env bash
# Fetches the androidx AARs into target/aars one by one (their POMs don't resolve in Maven), then
# puts their classes into target/classes (androidx.test:monitor's into target/test-classes) and their
# resources through aapt, which writes every R class and target/resources.ap_.
set -eu
cd "$(dirname "$0")" && mkdir -p target && cd target
c=1.7.0 l=2.8.3
for a in androidx.activity:activity{,-compose}:1.9.3 androidx.arch.core:core-runtime:2.2.0 androidx.core:core{,-ktx}:1.13.1 \
  androidx.customview:customview-poolingcontainer:1.0.0 androidx.emoji2:emoji2:1.3.0 androidx.savedstate:savedstate:1.2.1 \
  androidx.lifecycle:lifecycle-{runtime,runtime-compose,viewmodel}-android:$l androidx.lifecycle:lifecycle-viewmodel-savedstate:$l \
  androidx.compose.runtime:runtime{,-saveable}-android:$c androidx.compose.ui:ui{,-geometry,-graphics,-text,-unit,-util}-android:$c \
  androidx.compose.animation:animation{,-core}-android:$c androidx.compose.foundation:foundation{,-layout}-android:$c \
  androidx.compose.material:material-ripple-android:$c androidx.compose.material3:material3-android:1.3.1 androidx.test:monitor:1.7.2
do
  IFS=: read -r g n v <<< "$a"
  [ -f "aars/$n-$v.aar" ] || mvn -q -B org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy -Dartifact="$a:aar" -DoutputDirectory=aars
done
rm -rf aar generated-sources/r
mkdir -p aar generated-sources/r classes test-classes
res=() pkgs=()
for f in aars/*.aar; do
  d=aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  out=classes; [[ $d == aar/monitor-* ]] && out=test-classes
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  if [ -d "$d/res" ]; then
    # Debian's aapt knows the API 29 framework only.
    find "$d/res" -name '*.xml' -exec sed -i -e '/android:lStar/d' -e 's/<id name=/<item type="id" name=/' {} +
    res+=(-S "$d/res")
  fi
done
aapt package -f --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_ -m -J generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The app's own R.java stands in src/main/java.
rm generated-sources/r/com/quararo/cloud/R.java
