#!/bin/bash
# Ресурсы сборки: распаковывает AAR из target/aars (их копирует maven-dependency-plugin),
# кладёт их классы в target/classes и запускает aapt над res приложения и библиотек.
# Выход: R.java (в том числе R пакетов библиотек) и target/resources.apk для Robolectric.
set -e
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p "$t/classes" "$t/generated-sources/r"
res=()
pkgs=()
for aar in "$t"/aars/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d"
  (cd "$d" && jar xf "$aar")
  (cd "$t/classes" && jar xf "$d/classes.jar")
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
  # R нужен каждому пакету, чей код обращается к ресурсам (R.txt не пуст).
  [ -s "$d/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J "$t/generated-sources/r" -F "$t/resources.apk"
