/*
 * Gives other code in this module access to Compose UI internals: layout nodes, modifier node
 * chains, coordinators and draw scopes. It also lets a draw modifier node's drawing be replayed
 * onto a chosen canvas. ComposeInternals probes once whether SemanticsNode declares
 * "getLayoutNode$ui", and that flag picks the suffix used for later method lookups and, in each
 * extension below, whether to invoke a reflected Method or read the member directly. Each nested
 * object resolves its handles when it is first accessed, so a missing required method fails that
 * object's initialization. performDraw chains coordinator, layout node, draw scope and the
 * direct-draw lambda to draw allow-listed nodes through a proxy node.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.solraren.android.compose.utils

import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.node.NodeChain
import androidx.compose.ui.node.NodeCoordinator
import androidx.compose.ui.node.Owner
import androidx.compose.ui.semantics.SemanticsNode
import com.solraren.android.core.features.logging.Logger
import com.solraren.core.util.CsqLogger
import java.lang.reflect.Method

@OptIn(InternalComposeUiApi::class)
@Suppress("PrivateApi")
internal object ComposeInternals {

    private val logger = Logger("ComposeInternals")

    /**
     * True only when the exact suffixed getter is declared on SemanticsNode itself; the result is
     * logged once and then drives both the suffix choice below and every branch in the extension
     * accessors.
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
     * Appended to each method name looked up through getDeclaredMethod and to the draw and
     * getMDrawScope lookups in LayoutNode.
     */
    private val extension = if (isCompose1_10) "\$ui" else "\$ui_release"

    /**
     * Looks up the name with the suffix appended, logs a failure with the suffix and simple class
     * name, then rethrows. A required handle is never null: it either resolves or its nested
     * object fails to initialize.
     */
    private fun getDeclaredMethod(
        clazz: Class<*>,
        methodName: String,
        vararg parameterTypes: Class<*>
    ): Method {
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
        /**
         * The parameter type is Function1, so the Kotlin lambda given to internalHeadToTail can be
         * passed to invoke unchanged.
         */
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
         * Tries draw(canvas) first; if that lookup fails, it uses draw(canvas, GraphicsLayer) and
         * passes null for the layer. Both branches produce the same (LayoutNode, Canvas) lambda,
         * so internalDraw never sees which overload exists. If the fallback lookup also fails, its
         * exception escapes and LayoutNode's initialization fails.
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
         * Kept nullable instead of thrown, so a missing getter only makes performDraw return
         * early.
         */
        val getMDrawScope = runCatching {
            clazz.getDeclaredMethod("getMDrawScope$extension")
        }.onFailure {
            logger.e(it, "Method not found: LayoutNode.getMDrawScope")
        }.getOrNull()
    }

    object LayoutNodeDrawScope {
        /**
         * Null when the class cannot be loaded, which also makes drawDirectNode null.
         */
        private val clazz =
            runCatching {
                Class.forName("androidx.compose.ui.node.LayoutNodeDrawScope")
            }.getOrNull()

        private val drawDirectNodeMethod = runCatching {
            // Takes the first public method, inherited ones included, whose name starts with
            // "drawDirect". Class.getMethods gives no guaranteed order, so if several names match,
            // which one is taken is not fixed.
            clazz?.methods?.firstOrNull { it.name.startsWith("drawDirect") }
        }.getOrNull()

        /**
         * The lambda adapts its fixed arguments to whichever drawDirect signature was found; it is
         * null when either the class or the method is missing.
         */
        val drawDirectNode = if (clazz != null && drawDirectNodeMethod != null) {
            { drawScope: Any, canvas: Canvas, size: Size, coordinator: androidx.compose.ui.node.NodeCoordinator, drawNode: DrawModifierNode ->
                drawDirectNodeMethod.let { method ->
                    val sizeAdjusted = if (method.parameterTypes.getOrNull(1) == Long::class.javaPrimitiveType) size.packedValue else size
                    // If the second parameter is a primitive long, the Size is passed as its
                    // packedValue; otherwise the Size object is passed. Four parameters take
                    // (canvas, size, coordinator, node), five add a trailing null layer, and any
                    // other count returns null without drawing.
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
                // getDeclaredMethod sees only methods declared on that exact class, so
                // NodeCoordinator is searched first and then LookaheadCapablePlaceable if it
                // loads. For each class the plain, "$ui" and "$ui_release" names are tried in
                // turn; the first hit wins, and finding none fails initialization.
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

// We'll track only the nodes listed below in terms of draw interactions on the screen
private val nodeAllowList = listOf(
    "BackgroundNode",
    "BorderModifierNode",
    "ShadowModifierNode",
    "PainterNode",
    "ContentPainterNode",
    "TextStringSimpleNode",
    "DrawBackgroundModifier",
    "CacheDrawModifierNodeImpl",
    "CoreText",
    "DrawWithContentModifier",
    "TextAnnotatedStringNode",
)

// Nodes that are never drawn through performDraw
private val nodeBlockList = listOf(
    "androidx.compose.animation.SharedBoundsNode",
    "androidx.compose.animation.RenderInTransitionOverlayNode",
    "androidx.compose.material.ripple.AndroidRippleNode",
)

/**
 * Gets kind set from a [Modifier.Node]
 */
internal inline val Modifier.Node.internalKindSet: Int
    get() = if (ComposeInternals.isCompose1_10) {
        // invoke returns a boxed value that the cast unboxes; the else branch reads the member
        // directly. Each accessor below follows the same pattern.
        ComposeInternals.Modifier.Node.getKindSet.invoke(this) as Int
    } else {
        kindSet
    }

/**
 * Gets child from a [Modifier.Node]
 */
internal inline val Modifier.Node.internalChild: Modifier.Node?
    get() = if (ComposeInternals.isCompose1_10) {
        ComposeInternals.Modifier.Node.getChild.invoke(this) as Modifier.Node?
    } else {
        child
    }

/**
 * Gets coordinator from a [Modifier.Node]
 */
internal inline val Modifier.Node.internalCoordinator: NodeCoordinator?
    get() = if (ComposeInternals.isCompose1_10) {
        ComposeInternals.Modifier.Node.getCoordinator.invoke(this) as NodeCoordinator?
    } else {
        coordinator
    }

/**
 * Gets the [LayoutNode] from a [SemanticsNode]
 */
internal inline val SemanticsNode.internalLayoutNode: LayoutNode
    get() = if (ComposeInternals.isCompose1_10) {
        ComposeInternals.SemanticsNode.getLayoutNode.invoke(this) as LayoutNode
    } else {
        layoutNode
    }

/**
 * This method allows to invoke a [DrawModifierNode]'s draw method from code, facilitating a custom
 * drawing behavior.
 */
internal fun DrawModifierNode.performDraw(canvas: Canvas) {
    // Only a Modifier.Node has a coordinator, so any other implementation draws nothing.
    val node = this as? Modifier.Node ?: return
    // A node with no coordinator, such as one not attached, returns here without drawing.
    val coordinator = node.internalCoordinator ?: return

    // The coordinator size is in whole pixels and is converted to floats, e.g. 120 x 48 becomes
    // Size(120f, 48f).
    val size = coordinator.size.let {
        Size(it.width.toFloat(), it.height.toFloat())
    }
    val layoutNode = coordinator.internalLayoutNode
    // Null either when the getter could not be resolved or when the layout node has no draw scope;
    // both stop the draw.
    val drawScope = ComposeInternals.LayoutNode.getMDrawScope?.invoke(layoutNode) ?: return

    val drawDirectNode = ComposeInternals.LayoutNodeDrawScope.drawDirectNode ?: return

    // The block list needs an exact match on the full class name and is checked first. The allow
    // list matches substrings, so a class named x.y.BackgroundNode passes because its name
    // contains "BackgroundNode".
    val nodeClassName = this.javaClass.name
    if (nodeBlockList.contains(nodeClassName)) {
        return
    }
    if (nodeAllowList.any { nodeClassName.contains(it) }) {
        val targetNode: DrawModifierNode = this
        // Forwards drawing and measure changes to the original node
        val proxyNode = object : Modifier.Node(), DrawModifierNode {
            override fun ContentDrawScope.draw() {
                // The anonymous scope delegates every member to the scope drawDirect supplied. The
                // target therefore draws into a separate object whose calls all reach that scope.
                val proxyScope = object : ContentDrawScope by this@draw {}
                with(targetNode) { proxyScope.draw() }
            }

            override fun onMeasureResultChanged() {
                targetNode.onMeasureResultChanged()
            }
        }
        // The draw scope goes in as Any because it was obtained through reflection.
        drawDirectNode(drawScope, canvas, size, coordinator, proxyNode)
    } else {
        // Nodes in neither list are logged and skipped, so only allow-listed node types are ever
        // drawn here.
        CsqLogger.d("DrawModifierNode: ignoring $nodeClassName on performDraw")
    }
}

/**
 * Gets the delegate [Modifier.Node] from a [DelegatingNode].
 */
internal inline val DelegatingNode.internalDelegate: Modifier.Node?
    get() = if (ComposeInternals.isCompose1_10) {
        ComposeInternals.DelegatingNode.getDelegate.invoke(this) as Modifier.Node?
    } else {
        delegate
    }

/**
 * Gets the head [Modifier.Node] from a [NodeChain].
 */
internal inline val NodeChain.internalHead: Modifier.Node
    get() = if (ComposeInternals.isCompose1_10) {
        ComposeInternals.NodeChain.getHead.invoke(this) as Modifier.Node
    } else {
        head
    }

/**
 * Invokes a callback for each [Modifier.Node] in a [NodeChain], iterating from head to tail.
 */
internal fun NodeChain.internalHeadToTail(block: (Modifier.Node) -> Unit) =
    if (ComposeInternals.isCompose1_10) {
        // The reflective branch returns whatever invoke returns, while the other branch yields
        // Unit, so the function's result type is Any?.
        ComposeInternals.NodeChain.headToTail.invoke(this, block)
    } else {
        var node: Modifier.Node? = head
        while (node != null) {
            block(node)
            // Walks child links from the head until null, calling block once per node in
            // head-to-tail order; an empty chain calls it zero times.
            node = node.child
        }
        Unit
    }

/**
 * Gets the parent [LayoutNode] from a [LayoutNode]
 */
internal inline val LayoutNode.internalParent: LayoutNode?
    get() = if (ComposeInternals.isCompose1_10) {
        ComposeInternals.LayoutNode.getParent.invoke(this) as LayoutNode?
    } else {
        parent
    }

/**
 * Gets the [NodeChain] from a [LayoutNode]
 */
internal inline val LayoutNode.internalNodes: NodeChain
    get() = if (ComposeInternals.isCompose1_10) {
        ComposeInternals.LayoutNode.getNodes.invoke(this) as NodeChain
    } else {
        nodes
    }

/**
 * Gets the [Owner] from a [LayoutNode]
 */
internal inline val LayoutNode.internalOwner: Owner?
    get() = if (ComposeInternals.isCompose1_10) {
        ComposeInternals.LayoutNode.getOwner.invoke(this) as Owner?
    } else {
        owner
    }

/**
 * Gets a list of [LayoutNode]s from a [LayoutNode]
 */
internal inline val LayoutNode.internalChildren: List<LayoutNode>
    get() = if (ComposeInternals.isCompose1_10) {
        // Because of erasure, this cast does not check the elements; a wrong element type fails
        // only when it is read.
        @Suppress("UNCHECKED_CAST")
        ComposeInternals.LayoutNode.getChildren.invoke(this) as List<LayoutNode>
    } else {
        children
    }

/**
 * Invokes draw function in a [LayoutNode]
 */
fun LayoutNode.internalDraw(canvas: Canvas): Any? = ComposeInternals.LayoutNode.drawNode.invoke(this, canvas)

/**
 * Gets [LayoutNode] from a [NodeCoordinator]
 */
internal inline val NodeCoordinator.internalLayoutNode: LayoutNode
    get() = if (ComposeInternals.isCompose1_10) {
        // This is the only handle searched under all three name forms and on two classes, so it
        // works whichever of them declares the getter.
        ComposeInternals.NodeCoordinator.getLayoutNode.invoke(this) as LayoutNode
    } else {
        layoutNode
    }
