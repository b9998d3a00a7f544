#!/usr/bin/env bash
# Builds the stand-in for VideoLib's native libraries (stubs/jni) for this machine's JVM, into
# target/native, which the tests' java.library.path names. Run by Maven in generate-sources
# (pom.xml) with the JDK's home as its argument.
set -e
out=target/native
mkdir -p $out
gcc -shared -fPIC -O2 -I"$1/include" -I"$1/include/linux" stubs/jni/vvi.c -o $out/libvvi.so
gcc -shared -fPIC -x c /dev/null -o $out/libijkffmpeg.so
