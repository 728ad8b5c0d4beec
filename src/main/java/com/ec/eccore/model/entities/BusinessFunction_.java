/*
 * Exposes BusinessFunction's persistent attributes as typed JPA metamodel handles that the
 * persistence provider sets at startup. The url handle filters the joined business function in
 * ContextMenuEntityHelper's component lookup. components is the list-valued handle for the
 * function's child components.
 */
package com.ec.eccore.model.entities;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(BusinessFunction.class)
public abstract class BusinessFunction_ {

    public static volatile SingularAttribute<BusinessFunction, String> jsfScreenInd;
    public static volatile ListAttribute<BusinessFunction, BusinessFunctionComponent> components;
    public static volatile SingularAttribute<BusinessFunction, String> code;
    public static volatile SingularAttribute<BusinessFunction, String> name;
    public static volatile SingularAttribute<BusinessFunction, String> profileClassName;
    public static volatile SingularAttribute<BusinessFunction, Long> id;
    public static volatile SingularAttribute<BusinessFunction, String> url;

}
