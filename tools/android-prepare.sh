#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (see pom.xml); all paths come in as absolute env vars.
#  1. unpacks each AAR that maven-dependency-plugin copied to $AAR_DIR/{main,test}/,
#  2. puts the classes (classes.jar, libs/*.jar) of main AARs into target/classes and of test AARs
#     into target/test-classes (Maven itself puts no AAR on a class path),
#  3. runs Debian's aapt: R.java for the app and for every AAR package, plus the resource apk for Robolectric,
#  4. makes, once, with the JDK's keytool, the backend stand-in's TLS key for www.shop.example ($TLS_DIR/server.p12)
#     and the trust store holding its certificate ($TLS_DIR/trust.p12), both with password changeit.
set -euo pipefail

extract() { # extract <dir with *.aar> <class output dir>
  local dir=$1 out=$2 a d j
  mkdir -p "$out"
  for a in "$dir"/*.aar; do
    [ -e "$a" ] || continue
    d=${a%.aar}
    rm -rf "$d" && mkdir -p "$d"
    (cd "$d" && "$JAR" xf "$a")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$out" && "$JAR" xf "$j"); fi
    done
  done
  rm -f "$out/META-INF/MANIFEST.MF"
}
extract "$AAR_DIR/main" "$CLASSES_DIR"
extract "$AAR_DIR/test" "$TEST_CLASSES_DIR"

args=(package -f -m --auto-add-overlay -M "$MANIFEST" -S "$RES_DIR")
pkgs=()
for d in "$AAR_DIR"/main/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkgs+=("$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "${d}res"); fi
done
if [ ${#pkgs[@]} -gt 0 ]; then
  args+=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)")
fi
mkdir -p "$GEN_DIR" "$(dirname "$RES_APK")"
args+=(-I "$FRAMEWORK_RES" -J "$GEN_DIR" -F "$RES_APK")
"$AAPT" "${args[@]}"
# src/main/java holds the app's own Manifest.java (its permission class); aapt's copy would clash with it
find "$GEN_DIR" -name Manifest.java -delete

if [ ! -f "$TLS_DIR/trust.p12" ]; then
  mkdir -p "$TLS_DIR" && rm -f "$TLS_DIR"/server.p12 "$TLS_DIR"/server.cer
  "$KEYTOOL" -genkeypair -keystore "$TLS_DIR/server.p12" -storetype PKCS12 -storepass changeit -alias shop -keyalg RSA \
    -keysize 2048 -validity 3650 -dname CN=www.shop.example -ext SAN=dns:www.shop.example
  "$KEYTOOL" -exportcert -keystore "$TLS_DIR/server.p12" -storepass changeit -alias shop -file "$TLS_DIR/server.cer"
  "$KEYTOOL" -importcert -noprompt -keystore "$TLS_DIR/trust.p12" -storetype PKCS12 -storepass changeit -alias shop \
    -file "$TLS_DIR/server.cer"
fi
