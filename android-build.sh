#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class path,
# makes R (app package and each AAR's) with Debian's aapt, builds the
# JNI stand-ins under stubs/jni and makes the stand-in backend's key pair and trust store.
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
extra=$(IFS=:; pkgs+=(com.renrevex.camarelibs com.an.zxing); echo "${pkgs[*]}") # + R of the camera and scanner libraries
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$framework" -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
jdk=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
for c in stubs/jni/*.c; do
  [ -e "$c" ] || continue
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" "$c" \
    -o $t/native/lib"$(basename "${c%.c}")".so
done
# Key pair for the stand-in backend's WeChat OAuth host (stubs/standin), and a trust store
# holding its certificate for the tests' JVM (javax.net.ssl.trustStore); made once per build folder.
if [ ! -e $t/standin-trust.jks ]; then
  rm -f $t/standin.p12
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.weixin.qq.com \
    -ext SAN=dns:api.weixin.qq.com -storetype PKCS12 -keystore $t/standin.p12 -storepass standin -keypass standin
  keytool -exportcert -alias standin -keystore $t/standin.p12 -storepass standin -file $t/standin.cer
  keytool -importcert -noprompt -alias standin -file $t/standin.cer -storetype JKS -keystore $t/standin-trust.jks -storepass standin
fi
