/*
 * Implements CustomiseProperty as a thin proxy addressed by key. The only instance state is the
 * property key; each method looks up the CustomisePropertyBean through JNDI and forwards the call
 * with that key as the first argument. No values are held locally, so every getter reads through
 * to the bean and every setter writes through at once. The key must be set, through the
 * constructor or setKey, before any delegating method is called. Version-type checks are left to
 * the bean, which raises the system and user type exceptions declared here.
 */
package com.ec.eccore.util.customise.model.ejb;

import java.sql.Date;
import java.util.TreeMap;

import javax.ejb.FinderException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class CustomisePropertyPOJO implements CustomiseProperty{

	private final Logger log = Logger.getLogger(CustomisePropertyPOJO.class);
	/**
	 * Passed as the first argument of every bean call; it stays null after the no-argument
	 * constructor until setKey is called.
	 */
	private String key;
	
	/**
	 * Version-type names that CustomiseHelper compares with equals, so a caller's version type
	 * must match them exactly, case included.
	 */
	static final String VERSION_TYPE_SYSTEM = "SYSTEM";
	static final String VERSION_TYPE_USER = "USER";
	
	/**
	 * Data-type names, one for each value kind handled by the String, Double and Date overloads.
	 */
	static final String DATA_TYPE_STRING = "STRING";
	static final String DATA_TYPE_NUMBER = "NUMBER";
	static final String DATA_TYPE_DATE = "DATE";
	
	/**
	 * Leaves key null, so setKey must follow before the property is used.
	 */
	public CustomisePropertyPOJO(){
		
	}
	
	public CustomisePropertyPOJO(String key){
		this.key = key;
	}
	
	/**
	 * Checks the argument, not the key field, against the store, and a FinderException from the
	 * bean propagates. The field is not assigned here, so getProperty constructs the object with
	 * the same key first.
	 */
	public void initialize(String key) throws FinderException{
		CustomisePropertyBean property = getCtrlProperty();
		property.checkExists(key);
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	

	/**
	 * Asks the bean on every call, so a version type changed through another instance is seen at
	 * once.
	 */
	public String getVersionType(){
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getVersionType(key);
	}
	
	/**
	 * Creates a new InitialContext and looks the bean up by its global JNDI name on every call. If
	 * the lookup throws NamingException, the exception is not rethrown and null is returned.
	 */
	private CustomisePropertyBean getCtrlProperty(){
		InitialContext init = null;
		CustomisePropertyBean prop = null;
		try {
			init = new InitialContext();
			prop = (CustomisePropertyBean) init.lookup(CustomisePropertyBean.JNDI_GLOBAL_NAME);
		} catch (NamingException e) {
		}
		return prop;
	}
	
	public void setVersionType(String version_type){
		CustomisePropertyBean prop = getCtrlProperty();
		prop.setVersionType(key, version_type);
	}
	
	public String getDatatype(){
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getDatatype(key);
	}
	
	public void setDatatype(String data_type){
		CustomisePropertyBean prop = getCtrlProperty();
		prop.setDatatype(key, data_type);
	}

	/**
	 * The required-flag accessors are not part of CustomiseProperty, so callers reach them only
	 * through a CustomisePropertyPOJO reference.
	 */
	public String getRequired(){
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getRequired(key);
	}
	
	public void setRequired(String required){
		CustomisePropertyBean prop = getCtrlProperty();
		prop.setRequired(key,required);
	}
	
	/**
	 * Each default-value type, String, Double and Date, has its own getter and setter, and each
	 * forwards to the matching bean accessor for this key.
	 */
	public String getDefaultStringValue(){
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getDefaultStringValue(key);
	}
	
	public void setDefaultValue(String default_value_string){
		CustomisePropertyBean prop = getCtrlProperty();
		prop.setDefaultValue(key, default_value_string);
	}
	
	public Double getDefaultNumberValue(){
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getDefaultNumberValue(key);
	}
	
	public void setDefaultValue(Double default_value_number){
		CustomisePropertyBean prop = getCtrlProperty();
		prop.setDefaultValue(key, default_value_number);
	}
	
	public Date getDefaultDateValue() {
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getDefaultDateValue(key);
	}

	public void setDefaultValue(Date default_value_date){
		CustomisePropertyBean prop = getCtrlProperty();
		prop.setDefaultValue(key, default_value_date);
	}
	
	public String getLabel(){
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getLabel(key);
	}
	
	public void setLabel(String label){
		CustomisePropertyBean prop = getCtrlProperty();
		prop.setLabel(key,label);
	}

	public String getCategory(){
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getCategory(key);
	}
	
	public void setCategory(String category){
		CustomisePropertyBean prop = getCtrlProperty();
		prop.setCategory(key,category);
	}
	
	public String getDescription() {
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getDescription(key);
	}

	public void setDescription(String description){
		CustomisePropertyBean prop = getCtrlProperty();
		prop.setDescription(key, description);
	}
	
	public String getValueSet() {
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getValueSet(key);
	}
	
	public void setValueSet(String listOfValues){
		CustomisePropertyBean prop = getCtrlProperty();
		prop.setValueSet(key,listOfValues);
	}
	
	/**
	 * The daytime is forwarded as given; by the interface contract a null daytime means the
	 * current time, which the bean resolves.
	 */
	public Object getValue(Date daytime) {
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getValue(key,daytime);
	}

	/**
	 * The no-argument getters pass only the key, so the bean chooses the point in time.
	 */
	public Object getValue() {
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getValue(key);
	}

	public String getValueString(Date daytime) {
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getValueString(key,daytime);
	}

	public String getValueString() {
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getValueString(key);
	}

	public Date getValueDate(Date daytime) {
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getValueDate(key,daytime);
	}

	public Date getValueDate() {
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getValueDate(key);
	}

	public Double getValueDouble(Date daytime) {
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getValueDouble(key, daytime);
	}

	/**
	 * System-value getters raise PropertyIsNotASystemTypeException from the bean for a user-type
	 * property. The Object, String, Date and Double forms differ only in the bean method they
	 * call.
	 */
	public Object getSystemValue(Date daytime) throws PropertyIsNotASystemTypeException {
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getSystemValue(key, daytime);
	}

	public String getSystemValueString(Date daytime) throws PropertyIsNotASystemTypeException {
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getSystemValueString(key, daytime);
	}

	public Date getSystemValueDate(Date daytime) throws PropertyIsNotASystemTypeException {
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getSystemValueDate(key, daytime);
	}

	public Double getSystemValueDouble(Date daytime) throws PropertyIsNotASystemTypeException {
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getSystemValueDouble(key, daytime);
	}

	/**
	 * Reads the override for the given owner id; the no-argument forms below pass only the key and
	 * leave the choice of user to the bean.
	 */
	public Object getUserValue(String id) throws PropertyIsNotAUserTypeException {
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getUserValue(key, id);
	}

	public Object getUserValue() throws PropertyIsNotAUserTypeException {
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getUserValue(key);
	}

	public String getUserValueString() throws PropertyIsNotAUserTypeException {
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getUserValueString(key);
	}

	public Date getUserValueDate() throws PropertyIsNotAUserTypeException {
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getUserValueDate(key);
	}

	public Double getUserValueDouble() throws PropertyIsNotAUserTypeException {
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getUserValueDouble(key);
	}
	
	public Object getFallBackRole() {
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getFallBackRole(key);
	}

	/**
	 * The user is typed Object here and is handed to the bean unchanged.
	 */
	public boolean userOverrideExistsFor(Object user) {
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.userOverrideExistsFor(key, user);
	}

	/**
	 * Returns the bean's TreeMap for this key; no copy is made in this class.
	 */
	public TreeMap getSystemValueMap() {
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getSystemValueMap(key);
	}

	public TreeMap getUserValueMap() {
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getUserValueMap(key);
	}

	public TreeMap getRoleValueMap() {
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getRoleValueMap(key);
	}

	public TreeMap getSystemValueMapPresentation() {
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getSystemValueMapPresentation(key);
	}

	public TreeMap getUserValueMapPresentation() {
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getUserValueMapPresentation(key);
	}

	public TreeMap getRoleValueMapPresentation() {
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getRoleValueMapPresentation(key);
	}

	/**
	 * System values are keyed by daytime and user values by user id. Java picks the overload from
	 * the static type of the first argument, so setValue(null, "x") does not compile until null is
	 * cast to Date or String.
	 */
	public void setValue(Date daytime, String value) throws PropertyIsNotASystemTypeException{
		CustomisePropertyBean prop = getCtrlProperty();
		prop.setValue(key, daytime, value);
	}
	
	public void setValue(Date daytime, Date value) throws PropertyIsNotASystemTypeException{
		CustomisePropertyBean prop = getCtrlProperty();
		prop.setValue(key, daytime, value);
	}
	
	public void setValue(Date daytime, Double value) throws PropertyIsNotASystemTypeException{
		CustomisePropertyBean prop = getCtrlProperty();
		prop.setValue(key, daytime, value);
	}
	
	public void setValue(String userid, String value) throws PropertyIsNotAUserTypeException{
		CustomisePropertyBean prop = getCtrlProperty();
		prop.setValue(key, userid, value);
	}
	
	public void setValue(String userid, Date value) throws PropertyIsNotAUserTypeException{
		CustomisePropertyBean prop = getCtrlProperty();
		prop.setValue(key, userid, value);
	}
	
	public void setValue(String userid, Double value) throws PropertyIsNotAUserTypeException{
		CustomisePropertyBean prop = getCtrlProperty();
		prop.setValue(key, userid, value);
	}
	
	/**
	 * The assignToRole flag is forwarded untouched, so the bean decides whether id names a user or
	 * a role.
	 */
	public void setValue(String id, String value, boolean assignToRole) throws PropertyIsNotAUserTypeException {
		CustomisePropertyBean prop = getCtrlProperty();
		prop.setValue(key, id, value, assignToRole);
	}
	
	public void setValue(String id, Date value, boolean assignToRole) throws PropertyIsNotAUserTypeException {
		CustomisePropertyBean prop = getCtrlProperty();
		prop.setValue(key, id, value, assignToRole);
	}
	
	public void setValue(String id, Double value, boolean assignToRole) throws PropertyIsNotAUserTypeException {
		CustomisePropertyBean prop = getCtrlProperty();
		prop.setValue(key, id, value, assignToRole);
	}

	/**
	 * Takes a date for a system-type property. removeValue(String) below removes a user's value
	 * instead, again chosen by argument type.
	 */
	public void removeValue(Date date) throws PropertyIsNotASystemTypeException {
		CustomisePropertyBean prop = getCtrlProperty();
		prop.removeValue(key, date);
	}

	public void removeValue(String id) throws PropertyIsNotAUserTypeException {
		CustomisePropertyBean prop = getCtrlProperty();
		prop.removeValue(key, id);
	}

	public Object getDefaultValue(){
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getDefaultValue(key);
	}
	
	public Object getDefaultValuePresentation(){
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getDefaultValuePresentation(key);
	}
	
	/**
	 * The type tests ask the bean each time rather than comparing getVersionType with the
	 * constants above.
	 */
	public boolean isSystemType(){
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.isSystemType(key);
	}
	
	public boolean isUserType(){
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.isUserType(key);	
	}
	
	/**
	 * getXml() supplies each entry of CustomiseViewBean.getHistoryXml, and getXml(Date) supplies
	 * each entry of getCurrentXml.
	 */
	public String getXml() {
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getXml(key);	
	}
	
	public String getXml(Date currentDate) {
		CustomisePropertyBean prop = getCtrlProperty();
		return prop.getXml(key,currentDate);	
	}
}
