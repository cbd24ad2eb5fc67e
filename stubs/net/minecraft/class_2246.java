// Stand-in for Minecraft's Blocks (class_2246); plain behaviour for the mod's calls.
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = new class_2248("air", false);
    public static final class_2248 field_10382 = new class_2404("water");
    public static final class_2248 field_10422 = new class_2258("bubble_column");
    public static final class_2248 field_10114 = new class_2248("soul_sand", true);
    public static final class_2248 field_10255 = new class_2248("gravel", true);
    public static final class_2248 field_10102 = new class_2248("sand", true);
    public static final class_2248 field_10460 = new class_2248("clay", true);
    public static final class_2248 field_10566 = new class_2248("dirt", true);
    public static final class_2248 field_10340 = new class_2248("stone", true);
    public static final class_2248 field_10445 = new class_2248("cobblestone", true);
    public static final class_2248 field_10115 = new class_2248("andesite", true);
    public static final class_2248 field_37576 = new class_2248("mud", true);
    public static final class_2248 field_28681 = new class_2248("moss_block", true);
    public static final class_2248 field_9989 = new class_2248("mossy_cobblestone", true);
    public static final class_2248 field_10508 = new class_2248("diorite", true);
    public static final class_2248 field_10474 = new class_2248("granite", true);
    public static final class_2248 field_28888 = new class_2248("deepslate", true);
    public static final class_2248 field_27165 = new class_2248("tuff", true);
    public static final class_2248 field_10376 = new class_2248("seagrass", false);
    /**
     * Sugar cane has no properties here, unlike Minecraft, where it carries an age property.
     */
    public static final class_2248 field_10424 = new class_2248("sugar_cane", false);
    public static final class_2248 field_10588 = new class_2248("lily_pad", false);
    public static final class_2248 field_28680 = new class_2248("moss_carpet", false);

    private class_2246() {
    }
}
