/*
 * Reduces a list of credential-controller upstream fields to a single string: each field's bytes
 * are decoded as text, and the firmware-version, hardware-version and serial-number tags all write
 * the same ccDetails field.
 */
package com.assaabloy.shared.dsr.sargent.r3.queryfield;

import com.assaabloy.shared.dsr.sargent.r3.response.UpstreamDataField;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CredentialContollerParser implements FieldParser<String> {

    private static final Logger LOGGER = LogManager.getLogger(CredentialContollerParser.class);

    
    public CredentialContollerParser() {
		super();
		ccDetails=null;
	}

	private String ccDetails = null;

	@Override
	public void loadFromByteArray(byte[] data) {
		throw new UnsupportedOperationException("Not yet implemented toByteArray");
	}

	@Override
	public byte[] toByteArray() {
		throw new UnsupportedOperationException("Not yet implemented toByteArray");
	}

	@Override
	public void loadFromUpstreamDataField(List<? extends UpstreamDataField> upstreamDataFields) {
		 LOGGER.debug("Excecuting LoadFromUpstreamDataField ");
		for (UpstreamDataField upstreamDataField : upstreamDataFields) {
			byte[] upstreamField = upstreamDataField.getUpstreamData();
		       // The bytes are decoded with the platform default charset, and this happens for
		       // every field, including the ones the switch then ignores.
		       String value = new String(upstreamField);
			
			// Because all three tags share ccDetails, only the last matching field in the list
			// survives. The value is not reset here, so a list with no matching tag keeps whatever
			// an earlier call stored.
			switch (upstreamDataField.getUpstreamField()) {
				case UPSTREAMFIELD_CREDENTIALCTRL_FIRMWAREVERSION:
			      ccDetails=value;
				  break;
				case UPSTREAMFIELD_CREDENTIALCTRL_HARDWAREVERSION:
					ccDetails=value;
					break;
				case UPSTREAMFIELD_CREDENTIALCTRL_SERIALNUMBER:
			    	ccDetails=value;
					break;
		    	default:
				 break;
			}
            
	  
	}

	}

	@Override
	public String getValue() {
	    return ccDetails;
	}
	
}
