#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here: unpacks the AARs onto the class path,
# makes Java from the AIDL files, and lets Debian's aapt make R and the resources apk.
# Usage: build/android.sh <framework-res.apk>
set -euo pipefail
FRAMEWORK=$1
T=target
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r $T/generated-sources/aidl

unpack() { # unpack <aar> <classes dir>
    local dir=$T/aar/$(basename "$1" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    fi
    return 0
}

RES=() PKGS=()
for aar in $T/aars/*.aar; do
    unpack "$aar" $T/classes
    dir=$T/aar/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES+=(-S "$dir/res")
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for aar in $T/test-aars/*.aar; do
    [ -f "$aar" ] && unpack "$aar" $T/test-classes
done

for f in src/main/aidl/com/valnenor/dropsend/*.aidl; do
    aidl -Isrc/main/aidl -o$T/generated-sources/aidl "$f"
done

# Assets: src/main/assets, if any, and the asset "ffmpeg", which is the stand-in stubs/ffmpeg.
rm -rf $T/assets && mkdir -p $T/assets
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
cp stubs/ffmpeg $T/assets/ffmpeg
ASSETS=(-A $T/assets)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${RES[@]}" --extra-packages "$EXTRA" "${ASSETS[@]}" \
    -J $T/generated-sources/r -F $T/resources.ap_

# The stub server's self-signed certificate for localhost, and a trust store that holds it.
if [ ! -f $T/stub-keystore.jks ]; then
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
        -ext SAN=dns:localhost,dns:myaccount.service.example,ip:127.0.0.1 -keystore $T/stub-keystore.jks -storepass changeit -keypass changeit \
        -storetype JKS 2>/dev/null
    keytool -exportcert -alias stub -keystore $T/stub-keystore.jks -storepass changeit -file $T/stub.cer 2>/dev/null
    keytool -importcert -noprompt -alias stub -file $T/stub.cer -keystore $T/stub-truststore.jks \
        -storepass changeit -storetype JKS 2>/dev/null
fi
