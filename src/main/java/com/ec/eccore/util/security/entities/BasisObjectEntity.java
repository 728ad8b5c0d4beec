/*
 * Maps rows of T_BASIS_OBJECT to an entity and holds the named JPQL queries that read access data
 * for a set of roles within one application. Each query is registered under a public name
 * constant. Its text sits in a package-private constant, which works because annotation values
 * must be compile-time constants. Queries go from an object through its access rows
 * (basisAccessList) to partition properties, sometimes via the functional object it points to.
 * They build InternalObjectAccessDetails, InternalClassPartition or InternalPartitionProperty
 * results directly in the select clause. The associations are read-only, so writes go through the
 * scalar id fields.
 */
package com.ec.eccore.util.security.entities;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.QueryHint;
import javax.persistence.Table;

@Entity
@Table(name = "T_BASIS_OBJECT")
@Cacheable(true)
@NamedQueries({
        // getAccessDetails returns details about accessible objects
        // (classes and functional classes) for the given
        // roles/application
        @NamedQuery(name = BasisObjectEntity.GetAccessDetails, query = BasisObjectEntity.GetAccessDetailsQuery, hints = {@QueryHint(name = "org.hibernate.cacheable", value = "true")}),
        // getAccessDetailsByName returns details about accessible objects
        // (classes and functional objects/classes) for the given
        // roles/application and the specified class
        @NamedQuery(name = BasisObjectEntity.GetAccessDetailsByName, query = BasisObjectEntity.GetAccessDetailsByNameQuery, hints = {@QueryHint(name = "org.hibernate.cacheable", value = "true")}),
        // getAccessPartitions returns access partitions to accessible
        // objects (classes and functional classes) for the given
        // roles/application
        // the access partitions are sorted wrt their object id!
        @NamedQuery(name = BasisObjectEntity.GetAccessPartitions, query = BasisObjectEntity.GetAccessPartitionsQuery, hints = {@QueryHint(name = "org.hibernate.cacheable", value = "true")}),
        // getAccessPartitionsByName returns access partitions to accessible
        // objects (classes and functional classes) for the given
        // roles/application and the specified class
        // the access partitions are sorted wrt their object id!
        @NamedQuery(name = BasisObjectEntity.GetAccessPartitionsByName, query = BasisObjectEntity.GetAccessPartitionsByNameQuery, hints = {@QueryHint(name = "org.hibernate.cacheable", value = "true")}),
        // getPartitionProperties returns the partition properties to the
        // given roles/application
        // the partition properties are sorted wrt their access id!
        @NamedQuery(name = BasisObjectEntity.GetPartitionProperties, query = BasisObjectEntity.GetPartitionPropertiesQuery, hints = {@QueryHint(name = "org.hibernate.cacheable", value = "true")}),
        // getPartitionPropertiesByName returns partition properties to
        // accessible class objects for the
        // given roles/application and the specified object
        // the partition properties are sorted wrt their access id!
        @NamedQuery(name = BasisObjectEntity.GetPartitionPropertiesByName, query = BasisObjectEntity.GetPartitionPropertiesByNameQuery, hints = {@QueryHint(name = "org.hibernate.cacheable", value = "true")}),
        // queries the maximum access level by object name
        @NamedQuery(name = BasisObjectEntity.GetMaxAccessLevelByName, query = BasisObjectEntity.GetMaxAccessLevelByNameQuery, hints = {@QueryHint(name = "org.hibernate.cacheable", value = "true")})})
public class BasisObjectEntity implements Serializable {

    // Fixed so that instances serialized earlier still deserialize; changing it makes them
    // incompatible.
    private static final long serialVersionUID = -6952883488051982338L;

    // Name to pass to createNamedQuery. Bind :roles as a collection, since it feeds an IN list,
    // and bind :app_id.
    public static final String GetAccessDetails = "BasisObjectEntity.getAccessDetails";

    // The subquery ranges over the outer object's own access list, so it only tests whether that
    // object has an access row for one of the roles in the application. The outer rows are
    // therefore one per object even when several roles grant it. The LEFT JOIN keeps objects with
    // no functional object and passes null as the third constructor argument.
    static final String GetAccessDetailsQuery = "                "
            + "SELECT new com.ec.eccore.util.security.InternalObjectAccessDetails(\n"
            + "                    objectEntity.object_id, objectEntity.object_name, funcObjEntity.object_name)\n"
            + "                FROM BasisObjectEntity objectEntity LEFT JOIN objectEntity.functionalObject funcObjEntity\n"
            + "                WHERE objectEntity.object_id IN\n                (\n" + "                    "
            + "SELECT distinct accessEntity.object_id FROM objectEntity.basisAccessList accessEntity\n"
            + "                    WHERE accessEntity.role_id IN :roles\n"
            + "                        and accessEntity.app_id = :app_id\n" + "                )";

    // Takes :roles, :app_id, :objName and :functionalObjName; either name may be null.
    public static final String GetAccessDetailsByName = "BasisObjectEntity.getAccessDetails.byObjectName";

    // The LIKE keeps objects whose stored name is a prefix of :objName. For example, with :objName
    // 'a.b.C', stored 'a.b' passes ('a.b.C' LIKE 'a.b%') and 'a.b.C' passes, but 'a.b.D' does not.
    // Any '%' or '_' in a stored name acts as a wildcard. A null :objName makes coalesce compare
    // each name with itself, so every object of the application passes. The HAVING clause compares
    // each group's length gap to the MIN of that gap over the group. The gaps are stored name
    // against :objName, and functional name against :functionalObjName, where a missing name
    // counts as 0.
    static final String GetAccessDetailsByNameQuery = "                "
            + "SELECT new com.ec.eccore.util.security.InternalObjectAccessDetails(\n"
            + "                        objectEntity.object_id, objectEntity.object_name, funcObjEntity.object_name)\n"
            + "                FROM BasisObjectEntity objectEntity LEFT JOIN objectEntity.functionalObject funcObjEntity\n"
            + "                WHERE objectEntity.object_id IN\n                    (\n"
            + "                        "
            + "SELECT _objectEntity.object_id\n"
            + "                        FROM BasisObjectEntity _objectEntity\n"
            + "                            INNER JOIN _objectEntity.basisAccessList _accessEntity\n"
            + "                            LEFT JOIN _objectEntity.functionalObject _funcObjEntity\n"
            + "                        WHERE _objectEntity.app_id = :app_id\n"
            + "                            AND _accessEntity.role_id IN :roles\n"
            + "                            AND coalesce(:objName, _objectEntity.object_name) LIKE _objectEntity.object_name || '%'\n"
            + "                        GROUP BY _objectEntity.app_id, _objectEntity.object_id, _objectEntity.object_name, _funcObjEntity.object_name\n"
            + "                        HAVING length(_objectEntity.object_name) - length(coalesce(:objName, _objectEntity.object_name)) = MIN(length(_objectEntity.object_name) - length(coalesce(:objName, _objectEntity.object_name)))\n"
            + "                            and coalesce(length(_funcObjEntity.object_name), 0) - coalesce(length(coalesce(:functionalObjName, _funcObjEntity.object_name)), 0) = MIN(coalesce(length(_funcObjEntity.object_name), 0) - coalesce(length(coalesce(:functionalObjName, _funcObjEntity.object_name)), 0))\n"
            + "                    )\n";

    // Binds a single :role with =, not a :roles collection, and takes :app_id, :objName and
    // :functionalObjName.
    public static final String GetMaxAccessLevelByName = "BasisObjectEntity.getMaxAccessLevel.byObjectName";

    // Names must match exactly here, not by prefix. A null :objName or :functionalObjName turns
    // that filter off, because coalesce then compares the column with itself. '$na$' replaces a
    // missing functional object name on both sides, so objects without one still satisfy the
    // equality. The query returns one max level per application, object name and functional name
    // group. Groups with longer object names come first, then those with longer functional names,
    // so reading only the first row gives the group with the longest names.
    static final String GetMaxAccessLevelByNameQuery = "                "
            + "SELECT max(accessEntity.level_id)\n"
            + "                FROM BasisObjectEntity objectEntity\n"
            + "                    INNER JOIN objectEntity.basisAccessList accessEntity\n"
            + "                    LEFT JOIN objectEntity.functionalObject funcObjEntity\n"
            + "                WHERE accessEntity.role_id = :role\n"
            + "                    and accessEntity.app_id = :app_id\n"
            + "                    AND coalesce(:objName, objectEntity.object_name) = objectEntity.object_name \n"
            + "                    AND coalesce(:functionalObjName, coalesce(funcObjEntity.object_name, '$na$')) = coalesce(funcObjEntity.object_name, '$na$') \n"
            + "                GROUP BY objectEntity.app_id, objectEntity.object_name, funcObjEntity.object_name\n"
            + "                ORDER BY length(objectEntity.object_name) DESC, coalesce(length(funcObjEntity.object_name), 0) DESC";

    // Takes only :roles and :app_id; no name filter.
    public static final String GetAccessPartitions = "BasisObjectEntity.getAccessPartitions";

    // Returns one InternalClassPartition per matching access row, so an object granted by several
    // roles or access rows appears several times. The inner join drops objects that have no access
    // rows. The second constructor value, t_basis_access_id, is the key the partition property
    // queries sort and join on.
    static final String GetAccessPartitionsQuery = "                "
            + "SELECT new com.ec.eccore.util.security.InternalClassPartition(\n"
            + "                        accessEntity.object_id, accessEntity.t_basis_access_id, accessEntity.role_id, objectEntity.object_name, accessEntity.class_name, accessEntity.level_id, accessEntity.record_status_level)\n"
            + "                FROM BasisObjectEntity objectEntity inner join objectEntity.basisAccessList accessEntity\n"
            + "                WHERE accessEntity.role_id IN :roles\n"
            + "                    and accessEntity.app_id = :app_id\n" + "                order by accessEntity.object_id";

    // Takes :roles, :app_id, :objName and :functionalObjName.
    public static final String GetAccessPartitionsByName = "BasisObjectEntity.getAccessPartitions.byObjectName";

    // Uses the same prefix match and HAVING clause as GetAccessDetailsByNameQuery, but the
    // subquery does not filter on roles; roles and application are checked only on the outer
    // access rows. For example, :objName 'a.b.C' yields partitions of objects named 'a.b' and
    // 'a.b.C' whose access rows belong to the given roles.
    static final String GetAccessPartitionsByNameQuery = "                "
            + "SELECT new com.ec.eccore.util.security.InternalClassPartition(\n"
            + "                        accessEntity.object_id, accessEntity.t_basis_access_id, accessEntity.role_id, objectEntity.object_name, accessEntity.class_name, accessEntity.level_id, accessEntity.record_status_level)\n"
            + "                FROM BasisObjectEntity objectEntity\n"
            + "                    INNER JOIN objectEntity.basisAccessList accessEntity\n"
            + "                    LEFT JOIN objectEntity.functionalObject funcObjEntity\n"
            + "                WHERE accessEntity.role_id IN :roles\n"
            + "                    and accessEntity.app_id = :app_id\n" + "                    and objectEntity.object_id IN\n"
            + "                    (\n" + "                        " + "SELECT _objectEntity.object_id\n"
            + "                        FROM BasisObjectEntity _objectEntity\n"
            + "                            LEFT JOIN _objectEntity.functionalObject _funcObjEntity\n"
            + "                        WHERE _objectEntity.app_id = :app_id\n"
            + "                            AND coalesce(:objName, _objectEntity.object_name) LIKE _objectEntity.object_name || '%'\n"
            + "                        GROUP BY _objectEntity.app_id, _objectEntity.object_id, _objectEntity.object_name, _funcObjEntity.object_name\n"
            + "                        HAVING length(_objectEntity.object_name) - length(coalesce(:objName, _objectEntity.object_name)) = MIN(length(_objectEntity.object_name) - length(coalesce(:objName, _objectEntity.object_name)))\n"
            + "                            and coalesce(length(_funcObjEntity.object_name), 0) - coalesce(length(coalesce(:functionalObjName, _funcObjEntity.object_name)), 0) = MIN(coalesce(length(_funcObjEntity.object_name), 0) - coalesce(length(coalesce(:functionalObjName, _funcObjEntity.object_name)), 0))\n"
            + "                    )\n" + "                order by accessEntity.object_id\n";

    // Takes only :roles and :app_id.
    public static final String GetPartitionProperties = "BasisObjectEntity.getPartitionProperties";

    // Joins partition and access rows by comparing t_basis_access_id in the WHERE clause instead
    // of through a mapped association. It therefore returns the properties of every access row for
    // the roles and application, whatever object the row belongs to.
    static final String GetPartitionPropertiesQuery = "                "
            + "SELECT new com.ec.eccore.util.security.InternalPartitionProperty(\n"
            + "                        p.t_basis_access_id, p.attribute_name, p.operator, p.attribute_text, p.attribute_value, p.attribute_date)\n"
            + "                FROM BasisObjectPartitionEntity p, BasisAccessEntity a\n"
            + "                WHERE p.t_basis_access_id = a.t_basis_access_id\n"
            + "                    and a.role_id IN :roles\n" + "                    and a.app_id = :app_id\n"
            + "                order by p.t_basis_access_id\n";

    // Takes :roles, :app_id, :objName and :functionalObjName.
    public static final String GetPartitionPropertiesByName = "BasisObjectEntity.getPartitionProperties.byObjectName";

    // Unlike the other ByName subqueries, the name test has no trailing '%', so a stored name
    // matches :objName only as a whole unless it holds LIKE wildcards. Only objects whose
    // object_type is 'CLASS' are considered. A null :objName still matches every class object of
    // the application. The inner join to basisObjectPartition drops access rows that have no
    // partition properties.
    static final String GetPartitionPropertiesByNameQuery = "                "
            + "SELECT new com.ec.eccore.util.security.InternalPartitionProperty(\n"
            + "                        partitionEntity.t_basis_access_id, partitionEntity.attribute_name, partitionEntity.operator, partitionEntity.attribute_text, partitionEntity.attribute_value, partitionEntity.attribute_date)\n"
            + "                FROM BasisObjectEntity objectEntity\n"
            + "                    INNER JOIN objectEntity.basisAccessList accessEntity\n"
            + "                    INNER JOIN accessEntity.basisObjectPartition partitionEntity\n"
            + "                    LEFT JOIN objectEntity.functionalObject funcObjEntity\n"
            + "                WHERE accessEntity.role_id IN :roles\n"
            + "                    and accessEntity.app_id = :app_id\n" + "                    and objectEntity.object_id IN\n"
            + "                    (\n" + "                        " + "SELECT _objectEntity.object_id\n"
            + "                        FROM BasisObjectEntity _objectEntity\n"
            + "                            LEFT JOIN _objectEntity.functionalObject _funcObjEntity\n"
            + "                        WHERE _objectEntity.app_id = :app_id\n"
            + "                            AND (coalesce(:objName, _objectEntity.object_name) LIKE _objectEntity.object_name) "
            + "\t\t\t\t\t\t\t and _objectEntity.object_type = 'CLASS'"
            + "                        GROUP BY _objectEntity.app_id, _objectEntity.object_id, _objectEntity.object_name, _funcObjEntity.object_name\n"
            + "                        HAVING length(_objectEntity.object_name) - length(coalesce(:objName, _objectEntity.object_name)) = MIN(length(_objectEntity.object_name) - length(coalesce(:objName, _objectEntity.object_name)))\n"
            + "                            and coalesce(length(_funcObjEntity.object_name), 0) - coalesce(length(coalesce(:functionalObjName, _funcObjEntity.object_name)), 0) = MIN(coalesce(length(_funcObjEntity.object_name), 0) - coalesce(length(coalesce(:functionalObjName, _funcObjEntity.object_name)), 0))\n"
            + "                    )\n" + "                order by partitionEntity.t_basis_access_id\n";

    // Primary key. FUNC_OBJECT_ID on other objects and OBJECT_ID on access rows refer to it.
    @Id
    private Long object_id;
    // Writable copy of APP_ID; basisApplication reads the same column but cannot write it.
    private Long app_id;
    private String object_name;
    // GetPartitionPropertiesByNameQuery only considers objects whose value here is 'CLASS'.
    private String object_type;
    private String object_descr;
    // Writable copy of FUNC_OBJECT_ID; functionalObject is resolved from this column.
    private String func_object_id;

    // insertable and updatable are false, so assigning this association never changes APP_ID; set
    // app_id for that.
    @ManyToOne
    @JoinColumn(name = "APP_ID", referencedColumnName = "APP_ID", insertable = false, updatable = false)
    private BasisApplicationEntity basisApplication;

    // Self-reference to another row of the same table. It may be absent, which is why the queries
    // reach it with LEFT JOIN.
    @ManyToOne
    @JoinColumn(name = "FUNC_OBJECT_ID", referencedColumnName = "OBJECT_ID", insertable = false, updatable = false)
    private BasisObjectEntity functionalObject;

    // Unidirectional one-to-many: the OBJECT_ID column lives on the access rows, and JPA loads
    // this list lazily by default.
    @OneToMany
    @JoinColumn(name = "OBJECT_ID", referencedColumnName = "OBJECT_ID", insertable = false, updatable = false)
    private List<BasisAccessEntity> basisAccessList;

    public Long getObject_id() {
        return object_id;
    }

    public Long getApp_id() {
        return app_id;
    }

    public void setApp_id(Long app_id) {
        this.app_id = app_id;
    }

    public String getObject_name() {
        return object_name;
    }

    public void setObject_name(String object_name) {
        this.object_name = object_name;
    }

    public String getObject_type() {
        return object_type;
    }

    public void setObject_type(String object_type) {
        this.object_type = object_type;
    }

    public String getObject_descr() {
        return object_descr;
    }

    public void setObject_descr(String object_descr) {
        this.object_descr = object_descr;
    }

    public String getFunc_object_id() {
        return func_object_id;
    }

    public void setFunc_object_id(String func_object_id) {
        this.func_object_id = func_object_id;
    }

    // Returns the mapped list itself, so changes to it act on the entity's own collection.
    public List<BasisAccessEntity> getBasisAccessList() {
        return basisAccessList;
    }

    public void setBasisAccessList(List<BasisAccessEntity> basisAccessList) {
        this.basisAccessList = basisAccessList;
    }

    public BasisApplicationEntity getBasisApplication() {
        return basisApplication;
    }

    public void setBasisApplication(BasisApplicationEntity basisApplication) {
        this.basisApplication = basisApplication;
    }

    public void setObject_id(Long object_id) {
        this.object_id = object_id;
    }

    public BasisObjectEntity getFunctionalObject() {
        return functionalObject;
    }

    public void setFunctionalObject(BasisObjectEntity functionalObject) {
        this.functionalObject = functionalObject;
    }

}
