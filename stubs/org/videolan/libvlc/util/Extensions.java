// Stand-in for LibVLC's org.videolan.libvlc.util.Extensions: the media file extensions (lower case, with the dot).
package org.videolan.libvlc.util;

import java.util.Arrays;
import java.util.HashSet;

public class Extensions {

    public static final HashSet<String> VIDEO = set(".3g2 .3gp .3gp2 .3gpp .amv .asf .avi .divx .drc .dv .f4v .flv .gvi .gxf"
            + " .ismv .iso .m1v .m2t .m2ts .m2v .m4v .mkv .mov .mp4 .mp4v .mpe .mpeg .mpeg1 .mpeg2 .mpeg4 .mpg .mpv2 .mts .mtv"
            + " .mxf .mxg .nsv .nut .nuv .ogm .ogv .ogx .ps .rec .rm .rmvb .tod .ts .tts .vob .vro .webm .wm .wmv .wtv .xesc");
    public static final HashSet<String> AUDIO = set(".3ga .a52 .aac .ac3 .adt .adts .aif .aifc .aiff .alac .amr .aob .ape .awb"
            + " .caf .dts .flac .it .m4a .m4b .m4p .mid .mka .mlp .mod .mp1 .mp2 .mp3 .mpa .mpc .mpga .oga .ogg .oma .opus .ra"
            + " .ram .rmi .s3m .spx .tta .voc .vqf .w64 .wav .wma .wv .xa .xm");
    public static final HashSet<String> SUBTITLES = set(".idx .sub .srt .ssa .ass .smi .utf .utf8 .utf-8 .rt .aqt .txt .usf"
            + " .jss .cdg .psb .mpsub .mpl2 .pjs .dks .stl .vtt .ttml");
    public static final HashSet<String> PLAYLIST = set(".m3u .asx .b4s .pls .xspf");

    private static HashSet<String> set(String list) {
        return new HashSet<String>(Arrays.asList(list.split(" ")));
    }
}
