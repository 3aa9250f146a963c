/*
 * Stand-in for the native library "bluetoothlibrary" of the classic-Bluetooth stack
 * (natives of com.zenvaria.lib.bluetooth.commands.BluetoothDeviceCommandManager).
 *
 * The real library holds the genuine-device check, which is not available and is not
 * reproduced. This stand-in issues no challenge (an empty command) and its decipher
 * functions always refuse, so every device fails the check exactly as an unknown device would.
 * Built by the Maven build with the machine's gcc into target/native/libbluetoothlibrary.so.
 */
#include <jni.h>

static jint device_type;

JNIEXPORT void JNICALL
Java_com_zenvaria_lib_bluetooth_commands_BluetoothDeviceCommandManager_init(JNIEnv *env, jclass cls, jint type)
{
    device_type = type;
}

JNIEXPORT jbyteArray JNICALL
Java_com_zenvaria_lib_bluetooth_commands_BluetoothDeviceCommandManager_verificateOld(JNIEnv *env, jclass cls)
{
    return (*env)->NewByteArray(env, 0);
}

JNIEXPORT jboolean JNICALL
Java_com_zenvaria_lib_bluetooth_commands_BluetoothDeviceCommandManager_decipherOld(JNIEnv *env, jclass cls, jbyteArray bytes)
{
    return JNI_FALSE;
}

JNIEXPORT jbyteArray JNICALL
Java_com_zenvaria_lib_bluetooth_commands_BluetoothDeviceCommandManager_verificateNew(JNIEnv *env, jclass cls)
{
    return (*env)->NewByteArray(env, 0);
}

JNIEXPORT jboolean JNICALL
Java_com_zenvaria_lib_bluetooth_commands_BluetoothDeviceCommandManager_decipherNew(JNIEnv *env, jclass cls, jbyteArray bytes)
{
    return JNI_FALSE;
}
