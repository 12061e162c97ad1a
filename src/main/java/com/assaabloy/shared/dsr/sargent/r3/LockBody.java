/*
 * Lists lock body models, each with a one-character code and a display label, and maps either form
 * back to a constant. The first lookup builds one map holding every label and every code, and the
 * synchronized getter keeps two first calls from building it at once. Two fixed code lists drive
 * the dead-bolt and exit-device tests.
 */
package com.assaabloy.shared.dsr.sargent.r3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum LockBody {
	SARGENT_82276_MORTISE_CYLINDER_DB("A", "Sargent 82276 Mortise w/cylinder & DB"),	
	SARGENT_82276_MORTISE_DB("B", "Sargent 82277 Mortise w/DB only"),
	SARGENT_82276_MORTISE_CYLINDER("C", "Sargent 82278 Mortise w/cylinder only"),
	SARGENT_82276_MORTISE("D", "Sargent 82279 Mortise no cylinder or DB"),	
	SARGENT_10G77_BORED_CYLINDER("E", "Sargent 10G77 Bored w/cylinder"),
	SARGENT_8877_EXIT_RIM_CYLINDER("F", "Sargent 8877 Exit rim w/cylinder"),
	SARGENT_8878_EXIT_RIM("G", "Sargent 8878 Exit rim w/o cylinder"),
	SARGENT_8877_EXIT_MORTISE_CYLINDER("H", "Sargent 8977 Exit mortise w/cylinder"),
	SARGENT_8878_EXIT_MORTISE("I", "Sargent 8978 Exit mortise w/o cylinder"),	
	CORBINRUSSWIN_ML20736_ML20836_MORTISE_CYLINDER_DB("J", "Corbin-Russwin ML20736/ML20836 Mortise w/cylinder & DB"),
	CORBINRUSSWIN_ML20735_ML20835_MORTISE_DB("K", "Corbin-Russwin ML20735/ML20835 Mortise w/DB only"),
	CORBINRUSSWIN_ML20734_ML20834_MORTISE_CYLINDER("L", "Corbin-Russwin ML20734/ML20834 Mortise w/cylinder only"),
	CORBINRUSSWIN_ML20733_ML20833_MORTISE("M", "Corbin-Russwin ML20733/ML20833 Mortise no cylinder or DB"),
	CORBINRUSSWIN_CL33734_CL33834_BORED_CYLINDER("N", "Corbin-Russwin CL33734/CL33834 Bored w/cylinder"),
	CORBINRUSSWIN_9734_9834_EXIT_RIM_CYLINDER("O", "Corbin-Russwin 9734/9834 Exit rim w/cylinder"),
	CORBINRUSSWIN_9733_9833_EXIT_RIM("P", "Corbin-Russwin 9733/9833 Exit rim w/o cylinder"),
	CORBINRUSSWIN_9M734_9M834_EXIT_MORTISE_CYLINDER("Q", "Corbin-Russwin 9M734/9M834 Exit mortise w/cylinder"),
	CORBINRUSSWIN_9M733_9M833_EXIT_MORTISE("R", "Corbin-Russwin 9M733/9M833 Exit mortise w/o cylinder"),
	SARGENT_79XX_MORTISE_INCEPTA("S", "Sargent 79XX Mortise (Incepta)"),
	CORBINRUSSWIN_ML_XXXX_MORTISE_FOR_COMM_WIFI("T", "Corbin-Russwin ML-XXXX Mortise For Comm WiFi"),
	REPLACEMENT_CONTROLLER("X", "Replacement Controller"),
	REPLACEMENT_KEYPAD("Y", "Replacement Keypad"),
	REPLACEMENT_AWE_CONTROLLER_OBSOLETE("Z", "Replacement AWE Controller (Obsolete)"),
	UNKNOWN("#", "Unknown");

	/**
	 * Null until the first lookup, then built once and only read.
	 */
	private static Map<String, LockBody> lockBodies;
	private final String code;
	private final String label;

	private LockBody( String code, String label ) {
		this.code = code;
		this.label = label;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getLabel() {
		return label;
	}
	
	/**
	 * Accepts a label or a code, matched exactly and case-sensitively. Null or unmatched input
	 * returns UNKNOWN: "J" and its Corbin-Russwin label give the same constant, while "j" gives
	 * UNKNOWN.
	 */
	public static synchronized LockBody getLockBodyFromLabelOrCode(final String label) {
		if( lockBodies == null ) {
			initLockBodiesMap();
		}
		LockBody body = lockBodies.get( label );
		return (body == null) ? UNKNOWN : body;
	}
	private static void initLockBodiesMap() {
		lockBodies = new HashMap<>();
		for ( LockBody type : values() ) {
			// Codes are single characters and every label is longer, so one constant's keys never
			// overwrite another's entry.
			lockBodies.put( type.label, type );
			lockBodies.put( type.code, type );
		}
	}
	
	/**
	 * Returns labels in declaration order, including "Unknown".
	 */
	public static List<String> labels(){
		List<String> labels = new ArrayList<>();
		for ( LockBody val : values() ) {
			labels.add( val.label );
		}
		return labels;
	}

	/**
	 * True only for codes A, B, J and K. UNKNOWN and the replacement parts give false.
	 */
	public boolean hasDeadBoltSwitch(){
		return DeadBoltSwitchLockCodes.contains( getCode() );
	}
	
	/**
	 * True only for the eight codes F, G, H, I, O, P, Q and R.
	 */
	public boolean isExitDevice() {		
		return EXIT_DEVICE_LOCK_CODES.contains(getCode());
	}

	private static final List<String> DeadBoltSwitchLockCodes = Arrays.asList(
			"A", "B", "J", "K");

	private static final List<String> EXIT_DEVICE_LOCK_CODES = Arrays.asList(
			"F", "G", "H", "I", "O", "P", "Q", "R");
}
