/*
 * Declares an empty public class with no fields or methods.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

public class Activiy_Binding_B_s {}
