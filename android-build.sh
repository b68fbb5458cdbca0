#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class path,
# makes R (app package and each AAR's) with Debian's aapt, and builds the
# JNI stand-ins under stubs/jni.
set -euo pipefail
t=$1
framework=$2
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/native
res=(-S src/main/res)
pkgs=()
for kind in main test; do
  dest=$t/classes; [ $kind = test ] && dest=$t/test-classes
  for aar in $t/aars/$kind/*.aar; do
    [ -e "$aar" ] || continue
    [ $kind = test ] && [ -e $t/aars/main/"$(basename "$aar")" ] && continue
    d=${aar%.aar}
    rm -rf "$d"; unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d $dest
    done
    if [ $kind = main ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$framework" -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
for c in stubs/jni/*.c; do
  [ -e "$c" ] || continue
  jdk=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" "$c" \
    -o $t/native/lib"$(basename "${c%.c}")".so
done
