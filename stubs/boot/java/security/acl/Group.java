package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

/**
 * Stand-in for the JDK's java.security.acl.Group, which Java 14 removed: picketbox and the module's
 * login modules build their role groups on it. Compiled apart from the other stand-ins and put on
 * the boot class path (-Xbootclasspath/a:) by the tests and the start command.
 */
public interface Group extends Principal {

    boolean addMember(Principal user);

    boolean removeMember(Principal user);

    boolean isMember(Principal member);

    Enumeration<? extends Principal> members();
}
