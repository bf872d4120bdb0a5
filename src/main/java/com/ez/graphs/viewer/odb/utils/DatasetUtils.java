package com.ez.graphs.viewer.odb.utils;

/**
 * Utilities for dataset
 *
 */
public class DatasetUtils {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n" +
	"5737-B16\n" +
	"© Copyright IBM Corp. 2003, 2016.\n" +
	"US Government Users Restricted Rights - Use, duplication or disclosure\n" +
	"restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

    /**
     * The value returned by getSpecial for a string that doesn't describe an 
     * input or output dataset used by a program 
     */
    protected static final int NOT_SPECIAL = -1;
    /**
     * Value returned by getSpecial for a string that describes a sort input DD
     */
    public  static final int SORTIN = 100;    
    /**
     * Used internally for creating constants that are values returned by getSpecial
     * for strings that describe output and input/output datasets used by sort pgm 
     */
    private static final int SORTOUT  = 200;
    /**
     * Used internally for creating constants that are values returned by getSpecial
     * for strings that describe output and input/output datasets used by sort pgm
     */
    private static final int SORTOF   = 300;
    private static final int SDSETO   = 400;
    /**
     * Used internally for creating constants that are values returned by getSpecial
     * for strings that describe output and input/output datasets used by sort pgm
     * Dataset DDs staring with this prefix are used to sort input datasets 
     */    
    public  static final int SDSETI   = 500;
    private static final int SBDSETI  = 600;
    private static final int SBDSETO  = 700;
    private static final int INFILE   = 800;
    private static final int OUTFIL   = 900;
    private static final int SYSUT1   = 1000;
    private static final int SYSUT2   = 1100;

    /**
     * Exact, case-insensitive match against a fixed list of program names. Any other name,
     * including an empty one, gives false, and a null name throws.
     */
    public static boolean isUtility(String name) {
        if (name.equalsIgnoreCase("SORT") || name.equalsIgnoreCase("DB#FTPTRN") || 
                name.equalsIgnoreCase("SBRDWT") || name.equalsIgnoreCase("RWRDWT") ||
                name.equalsIgnoreCase("EZTPA00") ||name.equalsIgnoreCase("IEBGENER")) {
            return true;
        }
        return false;
    }
    /**
     * Tests if the given ddname describes an input or output dataset used by a SORT
     * or other known utility
     * 
     * @param ddn
     *            the ddn to be tested
     * @return one of the constants NOT_SPECIAL, SORTIN, SORTOUT, SORTOF, SDSETO,
     *         SDSETI, SBDSETI, SBDSETO, INFILE, OUTFIL, SYSUT1, SYSUT2 used to describe
     *         the given ddn, plus the numeric suffix where the ddn has one
     */
    public static int getSpecial(String ddn) {
        // Exact names are tested before the prefix loop. OUTFIL is matched as a prefix, so
        // OUTFIL01 also returns 900 and its suffix is dropped.
        int rez=NOT_SPECIAL;
        if (ddn.equalsIgnoreCase("sortin")) {
            return SORTIN;
        }
        if (ddn.equalsIgnoreCase("sortout")) {
            return SORTOUT;
        }
        if (ddn.equalsIgnoreCase("INFILE")) {
            return INFILE;
        }
        if (ddn.toUpperCase().startsWith("OUTFIL")) {
            return OUTFIL;
        }
        if (ddn.equalsIgnoreCase("SYSUT1")) {
            return SYSUT1;
        }
        if (ddn.equalsIgnoreCase("SYSUT2")) {
            return SYSUT2;
        }
        // The order must match the constants, because index i maps to SORTOF + i*100: SORTOF=300,
        // SDSETO=400, SDSETI=500, SBDSETI=600, SBDSETO=700.
        String[] prefix = new String[] { "SORTOF", "SDSETO", "SDSETI", "SBDSETI", "SBDSETO" };
        for (int i = 0; i < prefix.length; i++) {
            if (ddn.toUpperCase().startsWith(prefix[i])) {
                // extract the remainder. if numeric then toReturn
                String suf = ddn.substring(prefix[i].length(), ddn.length());
                // Only an empty suffix or exactly two digits is accepted. SDSETI5 or SDSETI123
                // match no branch and end as NOT_SPECIAL.
                if (suf.length() == 2) {
                    if ((Character.isDigit(suf.charAt(0)) && Character.isDigit(suf.charAt(1)))) { // both are digits
                        // For example, SDSETI07 has i=2, giving 300 + 200 + 7 = 507. Two digits
                        // keep the result inside its 100-wide band.
                        return (SORTOF + i * 100 + Integer.valueOf(suf));
                    }
                } else if (suf.length() == 0) {
                    return (SORTOF + i * 100); // without number
                }
            }
        }
        return rez;
    }
    
    /**
     * Tests if the given tpe (see also getSpecial) is the proper pair for cTpe.
     * The two types must be compatible for both to occur in the same 
     * control statement. I.e. they both should have the same suffix luand one of
     * them should be one of the "output" constants (SORTOF..., SBDSETO...) and the 
     * other of the "input" constants (SDSETI... or OUTFILx) 
     * 
     * @param type the value returned by getSpecial for one dataset 
     * @param cType the value returned by getSpecial for some other dataset...
     * @return true if the two types form a pair
     * @throws Exception if cType is not one of the known special types
     */
    
    public static boolean arePair(int type, int cType) throws Exception {
        // Types are compared by band through is(), so suffixes matter only for the SDSET/SBDSET
        // pairs. SORTIN pairs with SORTOUT or with a SORTOF of any suffix.
        boolean add = false;
        // const SORTIN can be used in control file with SORTOUT, SORTOF.... 
        if (is(SORTIN, cType)) {
            if ((is(SORTOF, type)) || (is(SORTOUT, type))) {
                add = true;
            }
        } else { // cType can't be SORTIN -> so it is an OUTPUT
            // SORTOF .... or SORTOUT can be used only with SORTIN.....
            if ((is(SORTOF, cType)) || (is(SORTOUT,cType))) {
                if (is(SORTIN, type)) { // type can be only an input for SORTOF or SORTOUT
                    add = true;
                }
            } else { 
                //then cType can be SDSETI, SBDSETI, SDSETO, SBDSETO, INFILE x, OUTFIL x, SYSUT1, SYSUT2
                if ((is(SDSETI, cType)) || (is(SBDSETI, cType))) { 
                    // Suffixes must be equal. SDSETO05 (405) pairs with SDSETI05 (505) because
                    // 405-400 == 505-500, but SDSETO06 does not.
                    if (is(SDSETO, type) && type - SDSETO == cType - SDSETI) {
                        add = true;
                    }
                    if (is(SBDSETO, type) && type - SBDSETO == cType - SBDSETI) {
                        add = true;
                    }
                } else { // cType can't be SDSETI or SBDSETI -> so it is a SDSETO, SBDSETO
                    if ((is(SDSETO, cType)) || (is(SBDSETO, cType))) {
                        if (is(SDSETI, type) && cType - SDSETO == type - SDSETI) {
                            add = true;
                        }
                        if (is(SBDSETI, type) && cType - SBDSETO == type - SBDSETI) {
                            add = true;
                        }
                    } else { // cType can't be SDSETI, SBDSETI, SDSETO, SBDSETO -> so it is an INFILE, OUTFIL, SYSUT1, SYSUT2
                        if (is(INFILE, cType)) {
                            if (is(OUTFIL, type)) {
                                add = true;
                            }
                        } else {
                            if (is(OUTFIL, cType)) {
                                if (is(INFILE, type)) {
                                    add = true;
                                }
                            } else {
                                if (is(SYSUT1, cType)) {
                                    if (is(SYSUT2, type)) {
                                        add = true;
                                    }
                                } else {
                                    if (is(SYSUT2, cType)) { // last case which is designed
                                        if (is(SYSUT1, type)) {
                                            add = true;
                                        }
                                    } else {
                                        // Reached when cType lies in no known band, e.g.
                                        // NOT_SPECIAL (-1), and the exception has an empty
                                        // message. An unknown type with a known cType just gives
                                        // false.
                                        throw new Exception("");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return add;
    }
    /**
     * Tells if the given <code>what</code> as described by one of the constants
     * listed below is logically within the category that "target" belongs to.
     * A category consists here of consecutive constants, with the maximal length
     * between the "middle" constant and the "outer" ones being 99. For example
     *  - SDSETI00...SDSETI99
     *  - SBDSETI00...SBDSETI99
     *  - SDSETO00...SDSETO99
     *  - SBDSETO00...SBDSETO99
     *  - SORTOF00...SORTOF99
     *
     * @param target the target that defines the category to which we refer
     * @param what the usr input that will be tested
     * @return true if what lies between target and target + 99
     */
    public static boolean is(int target, int what) {
        // Bounds are inclusive: is(500, 599) is true and is(500, 600) is false. Bands are exactly
        // 100 apart, so a value lies in at most one, and -1 lies in none.
        int dif = what - target;
        if (dif < 0) {
            return false;
        }
        if (dif > 99) {
            return false;
        }
        return true;
    }
    
    /**
     * Checks that the given type fits the direction of the analysis: when going
     * forward only input types are accepted, otherwise only output types.
     * @param forward the direction of the analysis
     * @param type the value returned by getSpecial for the DD card
     * @return true if the type fits the direction
     */
    
    // forward -> can be SORTIN, SDSETI, SBDSETI, INFILE, SYSUT1
    // not forward -> can be SORTOF, SORTOUT, SDSETO, SBDSETO, OUTFIL, SYSUT2
    
    public static boolean verifyUtilityDDCard(boolean forward, int type) {        
        // NOT_SPECIAL fails both branches, so it is never accepted in either direction.
        if (forward && (is(SORTIN, type) || is(SDSETI, type) ||
        				is(SBDSETI, type) || is(INFILE, type) || is(SYSUT1, type))) {
            return true;
        }        
        if (!forward && (is(SORTOF, type) || is(SORTOUT,type) || 
        				is(SDSETO, type) || is(SBDSETO,type) || 
        				is(OUTFIL, type) || is(SYSUT2,type))) {
            return true;
        }        
        return false;    
    }
    
    
    /**
     * check if 2 ddcards can be added in list of pair for unknown program
     * example of pair: INFILE with OUTFIL; INNOTE with OUTNONTE; SYSUT1 with SYSUT2; 
     * @param isForward
     * @param ddcard1 card on dataset
     * @param ddcard2 card on dataset
     * @return true if the two cards form a pair
     */
    public static boolean arePairForUnknownPgm(boolean isForward, String ddcard1, String ddcard2){
    	boolean ret = false;
    	// Backward analysis swaps the cards, so ddcard2 becomes the side that must contain "in".
    	// The test is a case-insensitive substring match anywhere in the name. SYSUT1 and SYSUT2
    	// contain neither "in" nor "out", hence the explicit second check.
    	String dd1 = isForward?ddcard1:ddcard2;
    	String dd2 = isForward?ddcard2:ddcard1;
    	if(dd1.toLowerCase().contains("in") && dd2.toLowerCase().contains("out")){
    		ret = true;
    	} else if(dd1.equalsIgnoreCase("SYSUT1") && dd2.equalsIgnoreCase("SYSUT2")){
    		ret = true;
    	}    	
    	return ret;
    }
    
    /**
     * check if ddcard can be added in list of input for unknown program
     * example of INPUT: INNOTE, INFILE, SYSUT1 etc
     * @param isForward
     * @param ddcard 
     * @return true if the card can be added
     */
    public static boolean isInputForUnknownPgm(boolean isForward,String ddcard){
    	boolean ret = false;    	
    	if(isForward){    		
    		// Same substring rule as arePairForUnknownPgm. SYSUT1 and SYSUT2 are listed because
    		// they contain neither "in" nor "out".
    		ret = ddcard.toLowerCase().contains("in")|| ddcard.equalsIgnoreCase("SYSUT1");
    	} else {
    		ret = ddcard.toLowerCase().contains("out")|| ddcard.equalsIgnoreCase("SYSUT2");
    	}
    	return ret; 
    	
    }
}
