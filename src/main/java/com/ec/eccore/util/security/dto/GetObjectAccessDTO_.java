/*
 * Static JPA metamodel for GetObjectAccessDTO. The provider fills each volatile attribute at
 * startup, and Criteria queries use them as type-checked paths instead of string names. They stay
 * null until the persistence unit starts.
 */
package com.ec.eccore.util.security.dto;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(GetObjectAccessDTO.class)
public abstract class GetObjectAccessDTO_ {

    public static volatile SingularAttribute<GetObjectAccessDTO, String> parentObjectName;
    public static volatile SingularAttribute<GetObjectAccessDTO, String> objectAppName;
    public static volatile SingularAttribute<GetObjectAccessDTO, String> objectName;
    public static volatile SingularAttribute<GetObjectAccessDTO, Long> objectAppId;
    public static volatile SingularAttribute<GetObjectAccessDTO, Long> objectId;
    public static volatile SingularAttribute<GetObjectAccessDTO, String> objectDescr;
    public static volatile SingularAttribute<GetObjectAccessDTO, String> objectType;

}
