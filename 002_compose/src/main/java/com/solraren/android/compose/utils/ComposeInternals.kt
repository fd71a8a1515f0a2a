package com.solraren.android.compose.utils

import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.node.DrawModifierNode
import com.solraren.android.core.features.logging.Logger
import java.lang.reflect.Method

@OptIn(InternalComposeUiApi::class)
@Suppress("PrivateApi")
internal object ComposeInternals {

    private val logger = Logger("ComposeInternals")

    /**
     * Presence of the "$ui"-suffixed getter on SemanticsNode is the only version signal; every
     * mangled name below depends on it.
     */
    val isCompose1_10 =
        runCatching {
            androidx.compose.ui.semantics.SemanticsNode::class.java.getDeclaredMethod("getLayoutNode\$ui")
        }.isSuccess.also { usingCompose1_10 ->
            if (usingCompose1_10) {
                logger.d(message = "Using Compose >= 1.10.0")
            } else {
                logger.d(message = "Using Compose < 1.10.0")
            }
        }

    /**
     * Internal Kotlin members are name-mangled with a module suffix, so each internal getter is
     * looked up as name plus this suffix.
     */
    private val extension = if (isCompose1_10) "\$ui" else "\$ui_release"

    private fun getDeclaredMethod(
        clazz: Class<*>,
        methodName: String,
        vararg parameterTypes: Class<*>
    ): Method {
        // Failure is logged, then rethrown, so a missing method fails initialization of the
        // enclosing nested object on first access.
        return runCatching { clazz.getDeclaredMethod("$methodName$extension", *parameterTypes) }
            .onFailure {
                logger.e(it, message = "Method not found (ext = $extension): ${clazz.simpleName}.$methodName")
            }.getOrThrow()
    }

    object SemanticsNode {
        private val clazz = androidx.compose.ui.semantics.SemanticsNode::class.java
        val getLayoutNode = getDeclaredMethod(clazz, "getLayoutNode")
    }

    object Modifier {
        object Node {
            private val clazz = androidx.compose.ui.Modifier.Node::class.java
            val getKindSet = getDeclaredMethod(clazz, "getKindSet")
            val getChild = getDeclaredMethod(clazz, "getChild")
            val getCoordinator = getDeclaredMethod(clazz, "getCoordinator")
        }
    }

    object NodeChain {
        private val clazz = androidx.compose.ui.node.NodeChain::class.java
        val getHead = getDeclaredMethod(clazz, "getHead")
        val headToTail = getDeclaredMethod(clazz, "headToTail", Function1::class.java)
    }

    @Suppress("unused")
    object DelegatingNode {
        private val clazz = androidx.compose.ui.node.DelegatingNode::class.java
        val getDelegate = getDeclaredMethod(clazz, "getDelegate")
    }

    object LayoutNode {
        private val clazz = androidx.compose.ui.node.LayoutNode::class.java
        val getParent = getDeclaredMethod(clazz, "getParent")
        val getNodes = getDeclaredMethod(clazz, "getNodes")
        val getOwner = getDeclaredMethod(clazz, "getOwner")
        val getChildren = getDeclaredMethod(clazz, "getChildren")
        /**
         * One-argument draw is tried first; otherwise the two-argument form is used with a null
         * layer. If neither exists, initialization of this object throws.
         */
        private val drawNode = runCatching {
            // draw(canvas)
            clazz.getDeclaredMethod("draw$extension", Canvas::class.java)
        }.map { method ->
            { node: androidx.compose.ui.node.LayoutNode, canvas: Canvas -> method.invoke(node, canvas) }
        }.getOrElse {
            // draw(canvas, graphicsLayer)
            val gfxLayerClass = Class.forName("androidx.compose.ui.graphics.layer.GraphicsLayer")
            val method = clazz.getDeclaredMethod("draw$extension", Canvas::class.java, gfxLayerClass)
            val drawWithLayer = { node: androidx.compose.ui.node.LayoutNode, canvas: Canvas ->
                method.invoke(node, canvas, null)
            }
            drawWithLayer
        }

        /**
         * Optional: null when absent, so callers must handle a missing draw scope.
         */
        val getMDrawScope = runCatching {
            clazz.getDeclaredMethod("getMDrawScope$extension")
        }.onFailure {
            logger.e(it, "Method not found: LayoutNode.getMDrawScope")
        }.getOrNull()
    }

    object LayoutNodeDrawScope {
        /**
         * The class may be absent; drawDirectNode is then null.
         */
        private val clazz =
            runCatching {
                Class.forName("androidx.compose.ui.node.LayoutNodeDrawScope")
            }.getOrNull()

        private val drawDirectNodeMethod = runCatching {
            // Only public methods are searched, and the first name starting with "drawDirect"
            // wins.
            clazz?.methods?.firstOrNull { it.name.startsWith("drawDirect") }
        }.getOrNull()

        val drawDirectNode = if (clazz != null && drawDirectNodeMethod != null) {
            { drawScope: Any, canvas: Canvas, size: Size, coordinator: androidx.compose.ui.node.NodeCoordinator, drawNode: DrawModifierNode ->
                drawDirectNodeMethod.let { method ->
                    val sizeAdjusted = if (method.parameterTypes.getOrNull(1) == Long::class.javaPrimitiveType) size.packedValue else size
                    // Four parameters take no layer, five take a null layer; any other count skips
                    // drawing and returns null.
                    when (method.parameterCount) {
                        4 -> method.invoke(drawScope, canvas, sizeAdjusted, coordinator, drawNode)
                        5 -> method.invoke(drawScope, canvas, sizeAdjusted, coordinator, drawNode, /* layer */ null)
                        else -> null // unsupported
                    }
                }
            }
        } else {
            null
        }
    }

    object NodeCoordinator {
        private val clazz = androidx.compose.ui.node.NodeCoordinator::class.java

        // The getter may be declared on NodeCoordinator or on LookaheadCapablePlaceable
        val getLayoutNode: Method =
            run {
                // Tries NodeCoordinator before LookaheadCapablePlaceable, with unmangled and both
                // suffixed names, and throws if none match.
                val lookaheadClass =
                    runCatching {
                        Class.forName("androidx.compose.ui.node.LookaheadCapablePlaceable")
                    }.getOrNull()

                (listOfNotNull(clazz, lookaheadClass)).firstNotNullOfOrNull { target ->
                    listOf("getLayoutNode", "getLayoutNode\$ui", "getLayoutNode\$ui_release")
                        .firstNotNullOfOrNull { name ->
                            runCatching { target.getDeclaredMethod(name) }.getOrNull()
                        }
                } ?: throw IllegalStateException(
                    "No getLayoutNode accessor found on NodeCoordinator / LookaheadCapablePlaceable"
                )
            }
    }
}
