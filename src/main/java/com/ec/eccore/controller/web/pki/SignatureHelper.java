/*
 * Static helpers that decide whether PKI signing applies and check signed documents. Two global
 * switches come from customisation properties: signingEnabled needs a non-empty signer class name,
 * and signingDisabledSystemwide reads an admin flag. hasSigningEnabled then asks the database
 * whether one function URL needs signing. verifySignedDocument checks a signature through the
 * PKIFactory verifier and yields a status code that getStatusString turns into text, and
 * updateSignatureStatus records a validity result in pki_signature.
 */
package com.ec.eccore.controller.web.pki;

import com.ec.eccore.util.customise.model.ejb.CustomiseMgr;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

public class SignatureHelper {


    private static final Logger log = Logger.getLogger(SignatureHelper.class);
    
    public static final String PKI_RETURN_URL = "/xhtml/screen/pkisigning.jsf";
 

    /**
     * Private so that the class, which holds only static members, is never instantiated.
     */
    private SignatureHelper() {
			super();
	}
    
    
	/**
	 * Checks if PKI signing is enabled from a global point of view, i.e. a signer class is configured.
	 * 
	 * @return true if signing is enabled, otherwise false
	 */
    public static boolean signingEnabled() {
    	boolean signingEnabled = false;
    	String pkiSignerClassName = "";
    	try {
    		pkiSignerClassName = CustomiseMgr.getCustomiseView().getProperty("/com/ec/eccore/controller/web/pki/pkiSignerClass").getValueString();
		} catch (NamingException | FinderException e) {
			if (log.isDebugEnabled()) {
				log.debug("Could not evaluate value of system property : /com/ec/eccore/controller/web/pki/pkiSignerClass",e);
			}
	    	// A failed lookup counts as no signer being configured, so signing is reported as
	    	// disabled rather than raising an error.
	    	pkiSignerClassName = "";
		}
    	// Null and empty both mean disabled. Any non-empty class name enables signing, and the
    	// class is not loaded or checked here.
    	signingEnabled = (pkiSignerClassName != null && pkiSignerClassName.length()>0);
    	if (log.isDebugEnabled()) {
			log.debug("Signing enabled globaly : "+signingEnabled);
		}
    	return signingEnabled;    	
    }
    
    
    /**
	 * Checks if signing has been enabled for a specific function
	 * 
	 * @param absoluteId that uniquely identifies a function to be enabled
	 * @return boolean - true if signing is enabled
	 */
    public static boolean hasSigningEnabled(String absoluteId) {

        // Matches the function URL joined to the component URL, ignoring case. For example, bf.url
        // '/app' with bfc.url '/edit' matches an absoluteId of '/APP/Edit'. One matching row
        // flagged 'Y' is enough.
        String signingSQL = " SELECT 1 "+
            " FROM business_function bf, bf_component bfc "+
            " WHERE bfc.signing_req_ind = 'Y' "+
            " AND bfc.business_function_no (+) = bf.business_function_no "+
            " AND lower(bf.url||bfc.url) = lower(?)";
        
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean signing = false;
        try {
        	log.debug("Signing enabled sql:" + signingSQL);
			log.debug("Parameter 1 :" + absoluteId);
			conn = ConnectionFactory.getConnection();
            stmt = conn.prepareStatement(signingSQL);
            stmt.setString(1, absoluteId);
            stmt.execute();
            rs = stmt.getResultSet();
            if (rs.next()) signing = true;
            log.debug("Signing required for [" + absoluteId + "] = "+signing);
		} catch (SQLException | NamingException  e) { 
			log.error("Error when trying to find out if signing is required" + e.getMessage(), e);
        } finally {
            // Runs on both the normal and the error path, so the connection, statement and result
            // set are always released.
            ConnectionFactory.cleanUp(conn, stmt, rs);
        }
        return signing;
	}

    
	/**
	 * Checks if PKI service has been disabled by system admin.
	 * 
	 * @return true if PKI service is disabled, otherwise false
	 */
    public static boolean signingDisabledSystemwide() {

    	String pkiDisabled_ind;
    	try {
    		pkiDisabled_ind = CustomiseMgr.getCustomiseView().getProperty("/com/ec/eccore/controller/web/pki/pkiServiceUnavailable").getValueString();
		} catch (NamingException | FinderException e) {
			log.debug("Could not evaluate value of system property : /com/ec/eccore/controller/web/pki/pkiServiceUnavailable",e);
	    	// A missing or unreadable property falls back to 'n', so the service is treated as
	    	// available.
	    	pkiDisabled_ind = "n";
		}
        // Only 'y' or 'true', in any letter case, disable the service. A null value or anything
        // else leaves it enabled.
        return "y".equalsIgnoreCase(pkiDisabled_ind)
            || "true".equalsIgnoreCase(pkiDisabled_ind);
    }


    /**
     * Returns the verifier's status code, except that a signature whose decoded content differs
     * from unsignedDocument returns 3. unsignedDocument must be non-null whenever verify() returns
     * 0.
     */
    public static int verifySignedDocument(String signedDocument, String signedDate, String unsignedDocument) throws PKIException {
    	
    	PKIVerifier verifier = PKIFactory.getVerifier();
        verifier.setSignedDocument(signedDocument);
        verifier.setSignedDate(signedDate);
        // Content is compared only when verify() returns 0. Any other result skips the comparison
        // and falls through to getStatusCode().
        if (verifier.verify() == 0) {
            String data = verifier.getData();
            if (data == null) throw new PKIException("The verified document data is null.");
            // The signed text was encoded as UTF-8 before signing, so it is decoded the same way.
            final String decodedData = new String(Base64.decodeBase64(data.getBytes()), Charset.forName("UTF-8"));
            if (!unsignedDocument.equals(decodedData)) {
                    // 3 is the code that getStatusString reports as a document error.
                    return 3;
            }
        }
        return verifier.getStatusCode();
    }

    
    /**
     * Maps codes 1 to 3 to messages. Every other code, including 0, yields 'Unknown status.'
     */
    public static String getStatusString(int status) {
    	String statusString = "";
		switch(status) {
		case 1: 
			statusString = "Verification failed: Bad signature.";
			break;
		case 2: 
			statusString = "Verification failed: Certificate error.";
			break;
		case 3: 
			statusString = "Verification failed: Document error.";
			break;
		default: 
			statusString = "Unknown status.";
		}
		return statusString;
    }


    /**
     * Updates both the "is-valid" and last-verified timestamp of an existing PKI signature.
     */
    public static void updateSignatureStatus(String signatureId, boolean isValid) throws SQLException, NamingException {
    	Connection conn = null;
    	PreparedStatement pstmt = null;

    	log.debug("Updating is-valid status of signature with id="+signatureId+" to "+isValid+".");

    	try {
    		String sql =
    			"update pki_signature set "
    			+ "sign_is_valid_ind=?, "
    			+ "sign_last_verified=sysdate "
    			+ "where sign_id=?";

    		conn = ConnectionFactory.getConnection();
    		pstmt = conn.prepareStatement(sql);
    		// The flag is stored as 'Y' or 'N'. sysdate stamps the database server's time, not the
    		// JVM's.
    		pstmt.setString(1, isValid ? "Y" : "N");
    		pstmt.setString(2, signatureId);
    		// An unknown signatureId updates no rows and raises nothing, because the returned row
    		// count is ignored.
    		pstmt.executeUpdate();
    	}
    	finally {
    		// There is no catch block, so SQL and naming errors propagate to the caller after the
    		// resources are closed.
    		ConnectionFactory.cleanUp(conn, pstmt, null);
    	}
    }

    
    public static String getProperty(String propertyKey) throws PKIException {
    	try {
    		return CustomiseMgr.getCustomiseView().getProperty(propertyKey).getValueString();
        } catch (NamingException | FinderException e) {
            log.error("Error while getting property " + propertyKey + ": " + e.getMessage());
            // Unlike the other property lookups here, a failure is not defaulted but wrapped in
            // PKIException for the caller to handle.
            throw new PKIException(e);
        }
    }
    
}
