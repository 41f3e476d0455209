/*
 * Ten public static string fields that hold encoded values the rest of the program reads by name.
 * The class has no methods and no other state.
 */
package universal.technology.tool.xcallerscreen.json;

/**
 * The fields are neither final nor private, so any assignment elsewhere changes the value that
 * every later reader sees.
 */
public class LNK8745 {
    /**
     * These values are opaque encoded strings, read as given; frthumb, imbngr and imfrgr hold
     * identical text, so changing one does not change the others.
     */
    public static String coordgr = "6u3P1WKrz0RskIWSeklIZnGwlP0ckoOiiHeH8d81fbic6dmC7rw3r8s4tB1h3nRozo3D21JV1FZWocPjuQFKZw==";
    public static String cropgr = "6u3P1WKrz0RskIWSeklIZnGwlP0ckoOiiHeH8d81fbi2ctNeyGICkPfRikpLgSSTZ4QomHY5hM3W+j1vz6qC4g==";
    public static String ctgr = "6u3P1WKrz0RskIWSeklIZsQeEKacPmwCkkhJdoupDi7VoufLmSqPiqFisPJGyPwB+t0M13ySWTIlOkj+rguoDg==";
    public static String frkgr = "6u3P1WKrz0RskIWSeklIZnGwlP0ckoOiiHeH8d81fbjnZpuaUipJQkw44MhJU4Jho6BE2gGx75fgWO8UITS87Q==";
    public static String frthumb = "6u3P1WKrz0RskIWSeklIZnGwlP0ckoOiiHeH8d81fbh/Slgs1F6itYWke6m8k1va";
    public static String imbngr = "6u3P1WKrz0RskIWSeklIZnGwlP0ckoOiiHeH8d81fbh/Slgs1F6itYWke6m8k1va";
    public static String imctgr = "6u3P1WKrz0RskIWSeklIZsQeEKacPmwCkkhJdoupDi64zdpneUKAk3bftKLkGrAg";
    public static String imfrgr = "6u3P1WKrz0RskIWSeklIZnGwlP0ckoOiiHeH8d81fbh/Slgs1F6itYWke6m8k1va";
    public static String lykgr = "6u3P1WKrz0RskIWSeklIZnGwlP0ckoOiiHeH8d81fbjpiO4qZ6NJvhhYNcd9/PTwNQjO/GR2A00Rgw+DHNzs4g==";
    public static String vpgr = "6u3P1WKrz0RskIWSeklIZnGwlP0ckoOiiHeH8d81fbiNCg8aArLTOC8u5KmtVorOiLMtDvaX3PuqTNlN68m9qw==";
}
