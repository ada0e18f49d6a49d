#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar (target/aar-test for test-only ones):
# their classes go onto the class path, their resources are compiled with the app's by aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/aapt"
rm -rf "$t/aar-x"
unpack() { # aar, classes dir
  local d="$t/aar-x/$(basename "$1" .aar)"
  mkdir -p "$d"; unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA'
  done
  return 0
}
for a in "$t"/aar/*.aar; do unpack "$a" "$t/classes"; done
for a in "$t"/aar-test/*.aar; do [ -f "$a" ] && unpack "$a" "$t/test-classes"; done
res=(); pkgs=()
for d in "$t"/aar-x/*; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  case "$d" in */monitor-*) continue;; esac
  if [ -d "$d/res" ]; then
    # aapt v1 reads <id name="x"/> in values files only as <item type="id" name="x"/>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/aapt" -F "$t/resources.ap_" --extra-packages "$extra"
# The app's R and recyclerview's R are committed with their ids; aapt's copies are dropped.
rm -f "$t/generated-sources/aapt/com/dalmevia/rewards/R.java" "$t/generated-sources/aapt/androidx/recyclerview/R.java"
