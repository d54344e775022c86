/*
 * Keeps a process-wide registry of device patches keyed by id, plus reflection helpers the patches
 * use. The first getInstance call with a non-null context builds the instance and registers only
 * patches whose isSupported returns true. applyPatch runs a registered patch by id, and
 * revokePatch removes one once its saveStatus returns true. The helpers make private fields and
 * methods accessible and rethrow any failure without wrapping it.
 */
package com.drarivik.browser.patchs;

import android.content.Context;
import android.util.SparseArray;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;

public class PatchManager {
	private static PatchManager instance = null;

	private SparseArray<Patch> patches = new SparseArray<Patch>();

	private Context context;

	private PatchManager() {}

	public static PatchManager getInstance(Context context) 
	{
		// After creation the context argument is ignored; a null context before creation returns
		// null.
		if (instance != null) {
		} else if (context == null) {
			instance = null;
		} else {
			instance = new PatchManager();
			instance.context = context;
			instance.loadPatches();
		}

		return instance;
	}

	private void loadPatches() {
		// Any exception during loading is swallowed, keeping whatever patches were registered up
		// to that point.
		try {
			LinkedList<Patch> ps = new LinkedList<Patch>();
			ps.add(new VideoFullScreenPatch());
			for (Patch p : ps) {
				if (p.isSupported(context)) {
					int id = p.getId();
					// The first patch with a given id wins; later ones with the same id are
					// skipped.
					if (patches.get(id) == null) {
						patches.append(id, p);
					}
				}
			}
		} catch (Exception e) {}
	}

	public void applyPatch(int id, Object[] args) {
		// This reads the singleton's registry, so nothing runs when there is no instance or no
		// supported patch.
		if (instance == null || instance.patches.size() == 0) {
			return;
		}

		Patch p = instance.patches.get(id);
		if (p != null) {
			p.apply(context, args);
		}
	}

	public static void revokePatch(Patch p) {
		if (instance != null) {
			// The patch is removed only if saving reports true; otherwise it stays registered and
			// can still be applied.
			if (p.saveStatus(instance.context)) {
				instance.patches.remove(p.getId());
			}
		}
	}

	public static void revokePatchById(int id) {
		if (instance != null) {
			Patch p = instance.patches.get(id);
			if (p != null) {
				revokePatch(p);
			}
		}
	}

	public static Field getField(Class<?> clazz, String fieldName) {
		Field field;
		try {
			field = clazz.getDeclaredField(fieldName);
			field.setAccessible(true);
			return field;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public static Object getFieldValue(Class<?> clazz, String fieldName, Object owner) {
		try {
			Field field = getField(clazz, fieldName);
			return field != null ? field.get(owner) : null;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public static Object getStaticFieldValue(Class<?> clazz, String fieldName) {
		try {
			Field field = getField(clazz, fieldName);
			// The Class is passed as the owner argument; reflection ignores that argument for a
			// static field.
			return field != null ? field.get(clazz) : null;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public static Method getMethod(Class<?> clazz, String methodName, Class<?>... argsType) {
		Method method;
		try {
			method = clazz.getDeclaredMethod(methodName, argsType);
			method.setAccessible(true);
			return method;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Hack: 向上抛受检异常
	 * @param e
	 */
	static private <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
		// The cast to the type parameter is erased, so any Throwable, checked or not, leaves
		// unchanged and undeclared. The RuntimeException return type only lets callers write throw
		// sneakyThrow(e).
		throw (T) e;
	}

}
