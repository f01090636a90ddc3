#!/usr/bin/env bash
# Explodes the AARs Maven copied, runs Debian's aapt (v1) once, writes the app's R and each AAR package's R.
set -euo pipefail
R=$1 T=target/aar
rm -rf "$T" "$R"; mkdir -p "$T/ids/values" "$R" target/classes target/test-classes
res=() own=()
[ -d src/main/res ] && own=(src/main/res)
for a in target/aar-files/*/*.aar; do
  d=$T/$(basename "$a" .aar) out=target/classes
  [[ $a == */test/* ]] && out=target/test-classes
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  if [[ $out == target/classes && -d $d/res ]]; then
    find "$d"/res/values* -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") +format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" +(name="android:[^"]*")#<attr \1#g' {} +
    res+=(-S "$d/res")
  fi
done
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "${own[@]}" "$T"/*/res 2>/dev/null | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'
  echo '</resources>'; } > "$T/ids/values/ids.xml"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml ${own:+-S "$own"} -S "$T/ids" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$R" --output-text-symbols "$T" -F target/resources.ap_
for m in "$T"/*/AndroidManifest.xml; do
  [ -f "${m%/*}/R.txt" ] && echo "$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$m" | head -1) ${m%/*}/R.txt"
done > "$T/pkgs"
for pkg in $(cut -d' ' -f1 "$T/pkgs" | sort -u | grep -vx si.ralvelix.hhone); do
  f=$R/${pkg//.//}/R.java; mkdir -p "${f%/*}"
  awk 'NR==FNR { app[$2" "$3]=$0; next } ($2" "$3) in app && !seen[$2" "$3]++ { print app[$2" "$3] }' \
    "$T/R.txt" $(awk -v p="$pkg" '$1==p { print $2 }' "$T/pkgs") | sort -s -k2,2 |
  awk -v p="$pkg" 'BEGIN { print "package " p ";\npublic final class R {" }
    $2 != t { if (t) print "  }"; t = $2; print "  public static final class " t " {" }
    { v = $4; for (i = 5; i <= NF; i++) v = v " " $i; print "    public static final " $1 " " $3 " = " v ";" }
    END { if (t) print "  }"; print "}" }' > "$f"
done
