package com.ec.eccore.util.security.loginmodule;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

/**
 * Helper class for handling password digest
 */
public class PasswordHelper
{
    private static Logger log = Logger.getLogger(PasswordHelper.class);

    /**
     * Property key used to specify the digest complexity of the password when validating passwords
     * to digests.
     */
    private static final String DIGEST_COMPLEXITY_KEY = "com.ec.eccore.security.loginmodule.password_strength";

    /**
     * Default digest complexity value.
     */
    private static final int DEFAULT_DIGEST_COMPLEXITY = 3;

    /**
     * The digest complexity used when generating and validating password digests. Is loaded either
     * from the property DIGEST_COMPLEXITY_KEY or using the default value DEFAULT_DIGEST_COMPLEXITY.
     */
    private static int passwordDigestComplexity = DEFAULT_DIGEST_COMPLEXITY;

    /**
     * Runs once at class load, so later changes to the system property have no effect. A non-blank
     * value that is not an integer keeps the default of 3. Parsing does not trim, so " 5" passes
     * the blank check but is rejected by parseInt and also falls back to 3.
     */
    static
    {
        String digestComplexity = System.getProperty(DIGEST_COMPLEXITY_KEY);
        if (digestComplexity != null && digestComplexity.trim().length() > 0)
        {
            try
            {
                // Zero and negative values are accepted. With either, getPasswordDigest runs no
                // rounds and isWeakPasswordDigest always returns false.
                passwordDigestComplexity = Integer.parseInt(digestComplexity);
            }
            catch (NumberFormatException e)
            {
                log.warn("The system property " + DIGEST_COMPLEXITY_KEY + " is not an integer. Using password strength "
                        + passwordDigestComplexity);
            }
        }
        else
        {
            // The path is only printed as guidance; this class never reads that file.
            File energyxPropertyFile = new File(serverConfigDir(), "energyx.properties");
            log.info("No password strength set. Using default password strength " + passwordDigestComplexity);
            log.info("The password strength can be configured in: ");
            log.info("");
            log.info("\t * " + energyxPropertyFile.getPath());
            log.info("");
            log.info("By adding: " + DIGEST_COMPLEXITY_KEY + " = n");
            log.info("where n is a positive integer.");
        }
    }

    /**
     * The standalone property wins over the domain property. Returns "" rather than null when
     * neither is set, so the File constructor above always gets a non-null parent.
     */
    private static String serverConfigDir()
    {
        // Standalone property
        String configDir = System.getProperty("jboss.server.config.dir");
        if (configDir == null)
        {
            // Domain property
            configDir = System.getProperty("jboss.domain.config.dir");
        }
        return configDir != null ? configDir : "";
    }

    /**
     * The digest complexity used when generating and validating password digests.
     * @return The digest complexity
     */
    public static int getPasswordDigestComplexity()
    {
        return passwordDigestComplexity;
    }

    /**
     * The digest complexity used when generating and validating password digests.
     * @param passwordDigestComplexity The digest complexity
     */
    public static void setPasswordDigestComplexity(int passwordDigestComplexity)
    {
        // Changes the round count for every caller, for both generating and validating. Digests
        // stored with fewer rounds then fail validatePassword but are reported by
        // isWeakPasswordDigest.
        PasswordHelper.passwordDigestComplexity = passwordDigestComplexity;
    }

    /**
     * Produces two lowercase hex characters per byte, high nibble first, so a 16-byte MD5 digest
     * becomes 32 characters. The byte is sign-extended before the shift, so the mask is required.
     * For 0xA7, (byte >>> 4) is 0x0FFFFFFA, and & 0x0F gives 0xA, producing "a7". The do-while
     * runs exactly twice: once for the high nibble, once for the low.
     */
    private static String convertToHex(byte[] data)
    {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data)
        {
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            do
            {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                {
                    buf.append((char) ('0' + halfbyte));
                }
                else
                {
                    buf.append((char) ('a' + (halfbyte - 10)));
                }
                halfbyte = aData & 0x0F;
            }
            while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Creates a MD5 digest of the provided data.
     * @param data The data to digest.
     * @return A MD5 digest.
     * @throws java.security.NoSuchAlgorithmException If the MD5 algorithm was not found.
     */
    private static String getDigest(String data) throws NoSuchAlgorithmException
    {
        // A fresh MessageDigest per call keeps calls independent. getBytes() uses the platform
        // default charset, so the digest of non-ASCII input depends on that setting.
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.reset();
        md.update(data.getBytes());
        return convertToHex(md.digest());
    }

    /**
     * Creates a digest of the password.
     * @param complexity The digest complexity. How many times the digest algorithm is applied on
     *                   the input.
     * @param password The password to digest.
     * @param seed The seed. The username is usually a good choice for a seed. The seed will make
     *             the password harder to guess. Any value can be chosen as the seed, as long
     *             as a user cannot change it. The value must however be unique for each user in the
     *             system.
     * @return A digest of the password.
     * @throws java.security.NoSuchAlgorithmException If the MD5 algorithm was not found.
     */
    private static String getPasswordDigest(int complexity,
                                            String password,
                                            String seed) throws NoSuchAlgorithmException
    {
        // Scheme: cs = H(password), then, repeated complexity times, cs = H(H(cs) + H(seed)). With
        // the default 3 that is 1 + 3*3 = 10 MD5 computations. With complexity 0 the result is
        // H(password) and the seed is not used.
        String cs = getDigest(password);
        for (int i = 0; i < complexity; i++)
        {
            cs = getDigest(getDigest(cs) + getDigest(seed));
        }
        return cs;
    }

    /**
     * Creates a digest of the password using the default digest complexity.
     * @param seed The seed. The username is usually a good choice for a seed. The seed will make
     *             the password harder to guess. Any value can be chosen as the seed, as long
     *             as a user cannot change it. The value must however be unique for each user in the
     *             system.
     * @param password The password to digest.
     * @return A digest of the password.
     * @throws java.security.NoSuchAlgorithmException If the MD5 algorithm was not found.
     */
    public static String getPasswordDigest(String seed,
                                           String password) throws NoSuchAlgorithmException
    {
        String passwordDigest = getPasswordDigest(
                passwordDigestComplexity,
                password,
                seed);
        // The seed and resulting digest are logged at debug level; the password is not.
        log.debug("getPasswordDigest: " + seed + ", <password>, " + passwordDigest);
        return passwordDigest;
    }

    /**
     * Validates the password to the supplied password digest.
     * @param complexity The complexity. How many times the digest algorithm is applied on the input.
     * @param seed The seed. The username is usually a good choice for a seed. The seed will make
     *             the password harder to guess. Any value can be chosen as the seed, as long
     *             as a user cannot change it. The value must however be unique for each user in the
     *             system.
     * @param password The password to validate.
     * @param passwordDigest The password digest to validate the password against.
     * @return True if the password match the input password digest, false otherwise.
     */
    private static boolean validatePassword(int complexity,
                                            String seed,
                                            String password,
                                            String passwordDigest)
    {
        try
        {
            // Case-insensitive, so stored digests in uppercase hex still match this lowercase
            // output. Only NoSuchAlgorithmException is turned into false.
            return passwordDigest.equalsIgnoreCase(
                    getPasswordDigest(
                            complexity,
                            password,
                            seed));
        }
        catch (NoSuchAlgorithmException e)
        {
            return false;
        }
    }

    /**
     * Validates the password to the supplied password digest using the currently configured digest
     * complexity.
     * @param seed The seed. The username is usually a good choice for a seed. The seed will make
     *             the password harder to guess. Any value can be chosen as the seed, as long
     *             as a user cannot change it. The value must however be unique for each user in the
     *             system.
     * @param password The password to validate.
     * @param passwordDigest The password digest to validate the password against.
     * @return True if the password match the input password digest, false otherwise.
     */
    public static boolean validatePassword(String seed,
                                           String password,
                                           String passwordDigest)
    {
        log.debug("validatePassword: " + seed + ", <password>, " + passwordDigest);
        return validatePassword(passwordDigestComplexity, seed, password, passwordDigest);
    }

    /**
     * Checks is the supplied password digest is valid using a lower complexity than currently set.
     * This may indicate a weak password digest.
     * @param seed The seed. The username is usually a good choice for a seed. The seed will make
     *             the password harder to guess. Any value can be chosen as the seed, as long
     *             as a user cannot change it. The value must however be unique for each user in the
     *             system.
     * @param password The original password.
     * @param passwordDigest The password digest to validate the password against.
     * @return True if the password is valid using a lower digest complexity, false otherwise.
     */
    public static boolean isWeakPasswordDigest(String seed,
                                               String password,
                                               String passwordDigest)
    {
        log.debug("isWeakPasswordDigest: " + seed + ", <password>, " + passwordDigest);
        boolean validated = false;
        int i = 0;
        // Tries round counts 0 up to the current count minus one and stops at the first match. A
        // digest made with the current count, or with a higher one, returns false. With the
        // default 3 this is at most three full validations.
        while (i < passwordDigestComplexity && !validated)
        {
            validated = validatePassword(i++, seed, password, passwordDigest);
        }
        return validated;
    }
}
