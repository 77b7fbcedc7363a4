package ixtetro.qiwo.com.babycare.ixtetro.kk.note;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view field with its layout id; BaseActivity.setContentView looks the view up and assigns
 * it at run time, so the annotation must be kept at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
	/**
	 * The layout id, such as an R.id value, of the view assigned to the annotated field.
	 */
	int value();
}
