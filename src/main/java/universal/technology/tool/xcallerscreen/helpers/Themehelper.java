/*
 * Color tables for the app's themes. Each array holds hex color strings, or drawable IDs for
 * search_box, and is meant to be read with one shared theme position. Most arrays have thirteen
 * entries, so valid positions run from 0 to 12. delete_text_color, setting_back_color and
 * textdrawable_color have one entry, so only index 0 is valid there. Eight-digit entries put alpha
 * first, so #80ffffff is white at alpha 0x80, which is 128 of 255.
 */
package universal.technology.tool.xcallerscreen.helpers;

import universal.technology.tool.xcallerscreen.R;

public class Themehelper {
    /*
    Colors used by the app's themes, indexed by theme position.
     */
    public static String [] back_color={
            "#ffffff","#000000","#D5B74D","#5AC8FA","#ff2c55","#795548","#EF6C00","#ffffff","#ffffff","#ffffff",
            "#ffffff","#ffffff","#ffffff"
    };
    /**
     * Positions 1 and 3 to 6 use translucent white, position 2 reuses its text color #024741, and
     * the rest use light grey #d4d4d4.
     */
    public static String [] saparator={
            "#d4d4d4","#80ffffff","#024741","#80ffffff","#80ffffff","#80ffffff","#80ffffff","#d4d4d4","#d4d4d4","#d4d4d4",
            "#d4d4d4","#d4d4d4","#d4d4d4"
    };
    //text color for title
    public static String [] text_color={
            "#4A4A4A","#ffffff","#024741","#ffffff","#ffffff","#ffffff","#ffffff","#4A4A4A","#4A4A4A","#4A4A4A",
            "#4A4A4A","#4A4A4A","#4A4A4A"
    };

    public static String [] pref_category_textcolor={
            "#009688","#009688","#009688","#0079FF","#ffffff","#ffffff","#ffffff","#009688","#009688","#009688",
            "#009688","#009688","#009688"
    };

    //Delete icon Color
    public static String [] delete_text_color={
            "#FD6651"
    };

    //search back color
    public static String [] search_back={
            "#c9c8cd","#ffffff","#BEA54A","#50B1DD","#B72743","#613D37","#CF5E00","#CAC9CF","#CAC9CF","#CAC9CF",
            "#CAC9CF","#CAC9CF","#CAC9CF"
    };
    //setting color
    public static String [] setting_back_color={
            "#e9e8ec"
    };
    /**
     * Matches saparator at every position except 0, which uses #00796B instead of #d4d4d4.
     */
    public static String [] setting_icon_color={
            "#00796B","#80ffffff","#024741","#80ffffff","#80ffffff","#80ffffff","#80ffffff","#d4d4d4","#d4d4d4","#d4d4d4",
            "#d4d4d4","#d4d4d4","#d4d4d4"
    };

    //text drawable color
    public static String [] textdrawable_color={
            "#C8C8C8"
    };

    //Search back box setting
    public static int [] search_box={
            R.drawable.searchbox,R.drawable.searchbox_black,R.drawable.searchbox,R.drawable.searchbox,R.drawable.searchbox,R.drawable.searchbox,R.drawable.searchbox,R.drawable.searchbox,R.drawable.searchbox,R.drawable.searchbox,
            R.drawable.searchbox,R.drawable.searchbox,R.drawable.searchbox
    };

    public static String [] search_text_color={
            "#929292","#ffffff","#024741","#929292","#929292","#929292","#929292","#929292","#929292","#929292",
            "#929292","#929292","#929292"
    };

    public static String [] search_hint_color={
            "#CAC9CF","#EAEAEA","#CAC9CF","#EAEAEA","#CAC9CF","#CAC9CF","#CAC9CF","#CAC9CF","#CAC9CF","#CAC9CF",
            "#CAC9CF","#CAC9CF","#CAC9CF"
    };

    /**
     * Unlike most arrays, positions 8 to 12 here each hold a different color.
     */
    public static String [] icon_color={
            "#929292","#929292","#024741","#E3E1F0","#E3E1F0","#ffffff","#ffffff","#929292","#26A69A","#43A047","#FFC107","#795548","#607D8B"
    };
    /**
     * Every position is #0079FF except 5, which is #2196F3.
     */
    public static String [] icon_select_color={
            "#0079FF","#0079FF","#0079FF","#0079FF","#0079FF","#2196F3","#0079FF","#0079FF","#0079FF","#0079FF","#0079FF","#0079FF","#0079FF"
    };

    public static String [] info_text_color={
            "#007aff","#1EA8FF","#0079FF","#0079FF","#E4AAB5","#2196F3","#0079FF","#1EA8FF","#1EA8FF","#1EA8FF","#1EA8FF","#1EA8FF","#1EA8FF"
    };
    /**
     * Holds the same value as info_text_color at every position, so the two stay matched only if
     * they are edited together.
     */
    public static String [] info_icon_color={
            "#007aff","#1EA8FF","#0079FF","#0079FF","#E4AAB5","#2196F3","#0079FF","#1EA8FF","#1EA8FF","#1EA8FF","#1EA8FF","#1EA8FF","#1EA8FF"
    };
}
