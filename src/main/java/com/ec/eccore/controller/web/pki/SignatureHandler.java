package com.ec.eccore.controller.web.pki;

import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.controller.event.WebKeys;
import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * <p>
 * Utility class which is meant to receive and store in the database all
 * Signature related data in a systemised way so it can be added to an audit
 * trail on a service side event.
 * </p>
 * <p>
 * The data is stored in the PKI_SIGNATURE table.
 * </p>
 */
public class SignatureHandler {
  private static final Logger log = Logger.getLogger(SignatureHandler.class);
  
  /** SQL Statement to be used for inserting data into the DB 
    SQL used to store the signed document. This is a two step process

    1) Insert a new row in the PKI_SIGNATURE table with empty clobs
    2) update the newly inserted row in order to populate the CLOB fields


    A SYS_GUID is created to uniquely identify the inserted row.
  */

  private static final  String PKI_SIGNED_DOCUMENT_INSERT_SQL =
               "INSERT INTO PKI_SIGNATURE (SIGN_ID, COMP_ID, SCR_ID, " +
               "DOCUMENT, SIGNED_DOCUMENT, CREATED_BY, CREATED_DATE) " +
               "VALUES (?, ?, ?, EMPTY_CLOB(),EMPTY_CLOB(), ?, sysdate)";

  public UserEventResponse storeSignature(String signedDocument, String plainText, String scrnId, String cmpntId) throws PKIException {
    UserEventResponse response = new UserEventResponse();
    int status;

    try {
      // When any of plainText, scrnId or cmpntId is null, nothing is stored and an empty response
      // is returned without an error.
      if (plainText == null || scrnId == null || cmpntId == null) {
        return response;
      } else {
        if (signedDocument != null) {
          // signing required
          log.debug("Storing signed Document");
          // The row is inserted before verification runs, so a failed verification still leaves
          // the stored signature in the table.
          String signatureID = storeSignedDocument(signedDocument, plainText, scrnId, cmpntId);

          // Check whether we need to verify..
          boolean verifySignature = "Y".equalsIgnoreCase(SignatureHelper.getProperty(WebKeys.PKI_VERIFY_BEFORE_SAVE_KEY));

          if (verifySignature) {           
            log.debug("Verifying signed document");
            status = SignatureHelper.verifySignedDocument(signedDocument, DateHelper.getCurrentSysdate(), plainText);
            if (status != PKIVerifier.STATUS_SIGNATURE_OK) {
              // Our signature is not OK, lets throw an exception back to the user session!
              String errorMessage = SignatureHelper.getStatusString(status);
              throw new PKIException(errorMessage);
            }
            
            SignatureHelper.updateSignatureStatus(signatureID, true);
          } else {
            log.debug("Signature verification disabled - skipping.");
          }

        } else {
          // not signing required
          log.debug("Storing plainText");
          storeWithoutSigning(plainText, scrnId, cmpntId);
        }
      }
      return response;
    } catch (SQLException e) {
      log.error(e.getMessage(), e);
      throw new PKIException(e.getMessage());
    } catch (NamingException e) {
        log.error(e.getMessage(), e);
        throw new PKIException(e.getMessage());
    } catch (PKIException e) {
      // The PKIException is rethrown as a new instance carrying only the message, so the original
      // cause and any subclass type, such as PKICancelledException, are lost.
      log.error(e.getMessage(), e);
      throw new PKIException(e.getMessage());
    }
  }

  /**
   * We don't sign, just store
   *
   */
    private void storeWithoutSigning(String plainText, String scrnId, String cmpntId) throws SQLException, NamingException {      
      log.debug("Storing without signing");
      this.storeSignedDocument(null, plainText, scrnId, cmpntId);
    }

  
  /**
   * Stores a signature in the PKI_SIGNATURE table: the plainText and the
   * signedDocument are both written to their own column.
   * @param signedDocument String containing the signed document, may be null
   * @param plainText String containing a serialised form of what was signed
   * 
   * @return the uniquely assigned signatureID in the database
   */
  private String storeSignedDocument(String signedDocument, String plainText, String scrnId, String cmpntId) throws SQLException, NamingException {
    log.debug("storeSignedDocument(), PlainText is: \n" + plainText);
    log.debug("storeSignedDocument(), SignedDocument is: \n" + signedDocument);
    log.debug("storeSignedDocument(), ScreenID " + scrnId);
    log.debug("storeSignedDocument(), ComponentID " + cmpntId);

    Connection conn = null;
    PreparedStatement pstmt = null;    
    ResultSet rs = null;

    // "undefined" remains the ID if the GUID query returns no row, and it is then used as SIGN_ID
    // in the insert.
    String signatureID = "undefined";

    try {
      conn = ConnectionFactory.getConnection();

      // We need to determine the current user ID
      String userID = ECSessionContext.getUserId();
      log.debug("userID " + userID);
      log.debug("Storing signature");

      // The ID is fetched before the insert so that the same GUID can be used to reselect the row
      // for the CLOB write.
      pstmt = conn.prepareStatement("select SYS_GUID() from dual");
      rs = pstmt.executeQuery();
      while (rs.next()) {
        signatureID = rs.getString(1);
      }

      ConnectionFactory.cleanUp(pstmt, rs);
      pstmt = null;
      rs = null;

      
      // The CLOBs start empty because the text is written through the locators in the second step.
      pstmt = conn.prepareStatement(PKI_SIGNED_DOCUMENT_INSERT_SQL);
      pstmt.setString(1, signatureID);
      pstmt.setString(2, cmpntId);
      pstmt.setString(3, scrnId);
      pstmt.setString(4, userID);
      pstmt.execute();

      ConnectionFactory.cleanUp(pstmt, null);
      pstmt = null;
      

      // Now update the just added field so it can be filled to contain the actual data.
      String updateClobSQL = "Select DOCUMENT, SIGNED_DOCUMENT FROM PKI_SIGNATURE WHERE SIGN_ID = ? FOR UPDATE";
      pstmt = conn.prepareStatement(updateClobSQL);
      pstmt.setString(1, signatureID);
      rs = pstmt.executeQuery();      
      // The result of next() is not checked. The row was inserted on the same connection just
      // before, so it is expected to exist.
      rs.next();

      Clob plainDoc = rs.getClob(1);
      Clob signDoc = rs.getClob(2);

      int plainWritten = plainDoc.setString(1, plainText);
      // When signedDocument is null, which is the case when storing without signing, the effect
      // depends on the JDBC driver's Clob.setString.
      int signWritten = signDoc.setString(1, signedDocument);

      ConnectionFactory.cleanUp(pstmt, rs);
      pstmt = null;
      rs = null;
      
      
      log.debug(plainWritten + " characters written for plainText");
      log.debug(signWritten + " characters written for signedText");      
    } finally {
      ConnectionFactory.cleanUp(conn, pstmt, rs); 
    }

    log.debug("storeSignedDocument(), Finished saving data.");
    return signatureID;
  }

}
