#!/usr/bin/env bash
# Makes small real media files with Debian's ffmpeg, for the tests (and for a stand-in camera to
# serve); perl writes the binary parts ffmpeg doesn't (the GPS track block, the EXIF GPS tags).
# Each file is above the 200 KB under which the album's scan skips a file.
#
#   make-media.sh DIR                writes into DIR:
#     20240501100000_gps.mp4   8 s H.264/AAC MP4 whose GPS track (9 fixes, one a second, moving
#                              north-east from 22.543210 N 114.057865 E) sits in the trailing
#                              block GpsDataPhraseHandler reads: a "skip" box ending in "&&&&" and
#                              the block's size, holding 132-byte text records
#     20240501100500.mp4       the same video without a GPS track
#     20240501101000.ts        8 s H.264/AAC MPEG-TS
#     20240501102000.jpg       1280x720 JPEG with GPS EXIF (22.543210 N 114.057865 E)
#   make-media.sh music DIR NAME...  writes a 10 s tone as MP3 DIR/NAME for each NAME
set -euo pipefail

ff() { ffmpeg -nostdin -hide_banner -loglevel error -y "$@"; }

if [ "${1:-}" = music ]; then
    dir=$2; shift 2
    mkdir -p "$dir"
    i=0
    for name in "$@"; do
        ff -f lavfi -i "sine=frequency=$((330 + 110 * i)):duration=10" -ac 1 -b:a 32k "$dir/$name"
        i=$((i + 1))
    done
    exit 0
fi

dir=$1
mkdir -p "$dir"
video=(-f lavfi -i "testsrc2=size=320x240:rate=15,noise=alls=30:allf=t" -f lavfi -i "sine=frequency=440"
       -t 8 -c:v libx264 -preset veryfast -b:v 300k -pix_fmt yuv420p -c:a aac -b:a 64k)

ff "${video[@]}" -movflags faststart "$dir/20240501100500.mp4"
ff "${video[@]}" -f mpegts "$dir/20240501101000.ts"
cp "$dir/20240501100500.mp4" "$dir/20240501100000_gps.mp4"
perl -e '
    my $records = "";
    for my $i (0 .. 8) {
        my $line = sprintf("2024/05/01 10:00:%02d N:%.6f E:%.6f 36.00 km/h 45.00 12.00 8 x:0.010 y:0.020 z:0.980",
            $i, 22.543210 + $i * 0.0001, 114.057865 + $i * 0.0001);
        $records .= pack("a132", $line);
    }
    my $size = 4 + 4 + 84 + length($records) + 8;
    print pack("N", $size), "skip", "\0" x 84, $records, "&&&&", pack("N", $size);
' >> "$dir/20240501100000_gps.mp4"

ff -f lavfi -i "testsrc2=size=1280x720,noise=alls=40:allf=t" -frames:v 1 -q:v 2 "$dir/photo.tmp.jpg"
# An APP1 Exif segment after the JPEG's SOI: big-endian TIFF, IFD0 pointing at a GPS IFD with
# the latitude/longitude references and their degree/minute/second rationals.
perl -e '
    sub entry { pack("nnN", @_[0 .. 2]) . $_[3] }
    my $gps = pack("n", 4)
        . entry(1, 2, 2, "N\0\0\0") . entry(2, 5, 3, pack("N", 80))
        . entry(3, 2, 2, "E\0\0\0") . entry(4, 5, 3, pack("N", 104)) . pack("N", 0);
    my $tiff = "MM" . pack("nN", 42, 8) . pack("n", 1) . entry(0x8825, 4, 1, pack("N", 26)) . pack("N", 0)
        . $gps . pack("N6", 22, 1, 32, 1, 35556, 1000) . pack("N6", 114, 1, 3, 1, 28314, 1000);
    local $/; my $jpeg = <STDIN>;
    print substr($jpeg, 0, 2), "\xff\xe1", pack("n", 2 + 6 + length($tiff)), "Exif\0\0", $tiff, substr($jpeg, 2);
' < "$dir/photo.tmp.jpg" > "$dir/20240501102000.jpg"
rm "$dir/photo.tmp.jpg"
