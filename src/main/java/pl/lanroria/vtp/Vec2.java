/*
 * Float x/y pair that Gson serializes and deserializes even when only @Expose-annotated fields are
 * kept.
 */
package pl.lanroria.vtp;

import com.google.gson.annotations.Expose;

class Vec2 {
	@Expose(serialize=true, deserialize=true)
	float x;

	@Expose(serialize=true, deserialize=true)
	float y;
}
