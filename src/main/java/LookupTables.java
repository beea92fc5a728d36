/**
 * LookupTables — a holder for several byte and short tables.
 */
public class LookupTables {

    /**
     * These fields have package access, so classes in the same package share them.
     */
    byte[][] lengthTable;
    byte[][] codeTable;
    short[][] valueTable;
    byte[][] offsetTable;
    byte[][] bitTable;
    short[][] rowTable;
    short[] slotTable;
    byte[] flagTable;
}
