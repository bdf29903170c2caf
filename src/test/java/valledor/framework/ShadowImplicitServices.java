/*
 * Replaces Robolectric's service-intent check for every context: the inherited check runs only
 * when the application's targetSdkVersion is 21 or more, and below that implicit service intents
 * pass unchecked.
 */
package valledor.framework;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Robolectric refuses every implicit service intent; Android accepts them below targetSdk 21
 * (the manifest's is 19). Named in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowImplicitServices extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
			super.validateServiceIntent(service);
		}
	}
}
