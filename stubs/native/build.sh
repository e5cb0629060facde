#!/bin/sh
# Builds the native stand-ins (libnc.so: speexdsp, libaudistretch.so: SoundTouch) into OUTDIR.
# Usage: build.sh OUTDIR. Skips a library that is newer than its source.
set -e
OUT=${1:?usage: build.sh OUTDIR}
SRC=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$OUT"
JDK=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
JNI="-I$JDK/include -I$JDK/include/linux"
if [ ! "$OUT/libnc.so" -nt "$SRC/nc.c" ]; then
    gcc -shared -fPIC -O2 -Wall $JNI -o "$OUT/libnc.so" "$SRC/nc.c" -lspeexdsp
fi
if [ ! "$OUT/libaudistretch.so" -nt "$SRC/audistretch.cpp" ]; then
    g++ -shared -fPIC -O2 -Wall $JNI -o "$OUT/libaudistretch.so" "$SRC/audistretch.cpp" -lSoundTouch
fi
