/*
 * Stand-in for the OpenGL ES 2.0 renderer (com.badlogic.gdx.graphics.GL20) that libGDX's headless
 * backend lacks; it replaces the device's GL only in tests and draws nothing. It hands out fresh ids
 * from glCreate* and glGen*, reports every shader as compiled and every program as linked, and
 * answers 0, false or "" to everything else, which is what SpriteBatch, Texture, ShaderProgram and
 * the FreeType fonts need to run. Use: Gdx.gl = Gdx.gl20 = StubGL.create();
 */
package gdxstub;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public class StubGL {

	public static GL20 create() {
		AtomicInteger ids = new AtomicInteger();
		return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (proxy, method, args) -> {
			String name = method.getName();
			Class<?> type = method.getReturnType();
			if ((name.startsWith("glCreate") || name.startsWith("glGen")) && type == int.class) {
				return ids.incrementAndGet();
			}
			if (name.startsWith("glGen") && args.length == 2 && args[1] instanceof IntBuffer) {
				// glGenTextures(n, buffer) and its kin: n ids from the buffer's position on.
				IntBuffer buffer = (IntBuffer) args[1];
				for (int i = 0; i < (Integer) args[0]; i++) {
					buffer.put(buffer.position() + i, ids.incrementAndGet());
				}
				return null;
			}
			if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
				int pname = (Integer) args[1];
				IntBuffer params = (IntBuffer) args[2];
				params.put(params.position(), pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
				return null;
			}
			if (name.equals("equals")) {
				return proxy == args[0];
			}
			if (name.equals("hashCode")) {
				return System.identityHashCode(proxy);
			}
			if (type == String.class) {
				return name.equals("toString") ? "StubGL" : "";
			}
			return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
		});
	}
}
