// Stand-in for ButterKnife's @BindView; the generated *_ViewBinding classes do the binding.
package butterknife;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {
    /**
     * Defaults to -1 here; in ButterKnife the id has no default.
     */
    int value() default -1;
}
