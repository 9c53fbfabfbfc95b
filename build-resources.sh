#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks each AAR that maven-dependency-plugin copied into
# target/aar/{main,test} into its own folder, puts its jars' classes on the class folders, then has
# Debian's aapt make R and target/resources.ap_ from src/main/res and the AARs' res.
# Usage: build-resources.sh <framework-res.apk> <R source folder>
set -e
framework=$1 rdir=$2 t=target
mkdir -p $t/classes $t/test-classes $t/aar/unpacked "$rdir"
res=() pkgs=()
for kind in main test; do
  out=$t/classes; [ $kind = test ] && out=$t/test-classes
  for a in $t/aar/$kind/*.aar; do
    [ -e "$a" ] || continue
    d=$t/aar/unpacked/$(basename "$a" .aar)
    rm -rf "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -qo "$j" -d $out
    done
    if [ $kind = main ]; then
      [ -d "$d/res" ] && res+=(-S "$d/res")
      pkgs+=($(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2))
    fi
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$framework" --extra-packages "$extra" -J "$rdir" -F $t/resources.ap_
