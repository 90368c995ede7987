#!/bin/sh
# Runs in generate-sources (from pom.xml), in the project's base directory, after
# maven-dependency-plugin copied every AAR dependency (all scopes) to target/aar-files.
#  1. unpacks each AAR into target/aar/NAME and its classes.jar (and libs/*.jar) into target/classes,
#     so that javac and surefire see them (Maven puts no AAR on a class path);
#  2. compiles src/main/res plus every AAR's res with aapt against API 29's framework-res.apk into
#     target/resources.ap_, writing the app's R.java into target/generated-sources/r, and an R.java
#     for each AAR's package that holds the symbols listed in that AAR's R.txt, with the app's values;
#  3. writes Robolectric's com/android/tools/test_config.properties (binary resources);
#  4. makes the backend stand-in's TLS key pair for the app's host, and a trust store holding its certificate.
set -eu
T=${1:-target}
mkdir -p "$T" && T=$(cd "$T" && pwd)
APP_PKG=co.zaldefen.app.bayaar
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "needs Debian's aapt and android-framework-res: apt-get update && apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
R="$T/generated-sources/r"
rm -rf "$T/aar" "$R"
mkdir -p "$T/aar" "$T/classes" "$R" "$T/test-classes/com/android/tools"
res="-S src/main/res"
for f in "$T"/aar-files/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"
  unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then
    # aapt 10 rejects three things in newer AARs that aapt2 accepts: <id name="x"/> in values
    # (it wants <item type="id" name="x"/>), a format on an android: attr inside a styleable,
    # and a reference @id/x to an id that is only declared (@+id/x) further down the file.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr (format="[^"]*" )?name="(android:[^"]*)"( format="[^"]*")?#<attr name="\2"#g' {} +
    find "$d/res" ! -path '*/values*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res="$res -S $d/res"
  fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml $res -A src/main/assets \
  -I "$FRAMEWORK" \
  -J "$R" --output-text-symbols "$T" \
  -F "$T/resources.ap_"
for d in "$T"/aar/*; do
  [ -s "$d/R.txt" ] || continue
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -n 1 | cut -d '"' -f 2)
  mkdir -p "$R/$(echo "$p" | tr . /)"
  awk -v pkg="$p" '
    FNR == NR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[$2 " " $3] = $1 " " $3 " = " v; next }
    ($2 " " $3) in val { body[$2] = body[$2] "    public static final " val[$2 " " $3] ";\n" }
    END {
      print "package " pkg ";\npublic final class R {"
      for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]
      print "}"
    }' "$T/R.txt" "$d/R.txt" > "$R/$(echo "$p" | tr . /)/R.java"
done
rm -rf "$T/aar-files"   # copied afresh each build, so an AAR of a version no longer named is not used
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
K="$T/standin"
if [ ! -f "$K/trust.p12" ]; then
  mkdir -p "$K"
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
    -dname CN=api.tripplanner.example -ext SAN=dns:api.tripplanner.example \
    -keystore "$K/server.p12" -storepass standin -keypass standin
  keytool -exportcert -alias standin -keystore "$K/server.p12" -storepass standin -file "$K/server.cer"
  keytool -importcert -noprompt -alias standin -file "$K/server.cer" -storetype PKCS12 \
    -keystore "$K/trust.p12" -storepass standin
fi
