/*
 * Lists the persistent attributes of BusinessFunctionComponent as typed JPA metamodel handles,
 * which the persistence provider fills in at startup. ContextMenuEntityHelper uses the code and
 * businessFunction handles to build its component lookup query with checked attribute names.
 */
package com.ec.eccore.model.entities;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(BusinessFunctionComponent.class)
public abstract class BusinessFunctionComponent_ {

    public static volatile SingularAttribute<BusinessFunctionComponent, String> code;
    public static volatile SingularAttribute<BusinessFunctionComponent, String> signingRequiredInd;
    public static volatile SingularAttribute<BusinessFunctionComponent, String> name;
    public static volatile SingularAttribute<BusinessFunctionComponent, BusinessFunction> businessFunction;
    public static volatile SingularAttribute<BusinessFunctionComponent, String> className;
    public static volatile SingularAttribute<BusinessFunctionComponent, Long> id;
    public static volatile SingularAttribute<BusinessFunctionComponent, String> url;

}
